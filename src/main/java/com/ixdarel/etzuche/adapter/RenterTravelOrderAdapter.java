/*
 * Shows a renter's travel orders as list rows holding brand, start time, order id and a status
 * label, and greys each row whose order id matches an id in the message list. getOrderStateInfo
 * builds the status label. When the label is the one for a completed order not yet rated, getView
 * turns its trailing prompt into a link. The link stores the row index on the owning fragment and
 * opens UserJudgeActivity for a result. setOrderMessages swaps the message list and redraws, so
 * the grey highlight follows new messages.
 */
package com.ixdarel.etzuche.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarel.activity.fragment.RenterTravelOrderFragment;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.UserJudgeActivity;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.utils.CalendarHelper;

import java.util.List;

public class RenterTravelOrderAdapter extends BaseAdapter {

    /**
     * Must be a RenterTravelOrderFragment, because the rating link casts it to that type; its
     * activity also supplies the inflater.
     */
    private Fragment fragment;
    private List<OrderInfo> orders;
    private LayoutInflater inflater;
    /**
     * Orders whose id equals a message id in this list are drawn grey; a null list highlights
     * nothing.
     */
    private List<MessageObject> messages;

    public RenterTravelOrderAdapter(Fragment fragment, List<OrderInfo> orders,
                                    List<MessageObject> message_list) {
        this.orders = orders;
        this.fragment = fragment;
        this.messages = message_list;
        this.inflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are reused through the HelperView tag, so every field is set for each order, the time
     * cell emptied when the order has no start time.
     */
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        HelperView helper;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_order_renter_travel_item,
                    parent, false);
            helper = new HelperView();
            helper.tv_order_cartype = (TextView) view
                    .findViewById(R.id.tv_travelroute_record_cartype);
            helper.tv_order_time = (TextView) view
                    .findViewById(R.id.tv_travelroute_record_time);
            helper.tv_order_id = (TextView) view
                    .findViewById(R.id.tv_travelroute_record_ordernumber);
            helper.tv_order_state = (TextView) view
                    .findViewById(R.id.tv_travelroute_record_state);
            view.setTag(helper);
        } else {
            helper = (HelperView) view.getTag();
        }

        final OrderInfo order = orders.get(index);
        helper.tv_order_cartype.setText(order.getBrand());
        // The formatted date is split at spaces and its first two pieces go on separate lines, so
        // the string must contain a space or reading dates[1] throws.
        if (order.getStartTime() != null) {
            String[] dates = CalendarHelper.getDateStringFromSeconds(order.getStartTime().intValue()).split(" ");
            helper.tv_order_time.setText(dates[0] + "\n" + dates[1]);
        } else {
            helper.tv_order_time.setText("");
        }

        helper.tv_order_id.setText(order.getOrderId());

        final int selectedIndex = index;
        String stateInfo = getOrderStateInfo(order);
        helper.tv_order_state.setText(stateInfo);
        // This literal must match what getOrderStateInfo returns for an unrated completed order;
        // changing only one of them stops the link from being added.
        if (stateInfo.equals("已完成\n去评价")) {
            setTextViewClickableString(helper.tv_order_state, "去评价", new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ((RenterTravelOrderFragment) fragment).setSelectedIndex(selectedIndex);
                    Bundle data = new Bundle();
                    data.putInt("user_type", MarkUtils.DATA_VALUE_USER_TYPE_RENTER);
                    data.putSerializable("order_info", order);
                    ActivitySkipUtil.skipActivityForResult(fragment, UserJudgeActivity.class, MarkUtils.REQUEST_CODE_ORDER_USER_JUDGE, data);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Only the colour is set, a fixed opaque ARGB value; super is not called, so
                    // ClickableSpan's default underline is not applied.
                    ds.setColor(0xFF33B5E5);
                }
            });
            // setMovementMethod makes the TextView focusable, which would take clicks away from
            // the list row; clearing focus keeps the row clickable.
            helper.tv_order_state.setFocusable(false);
        }

        if (isMessageItem(order, messages)) {
            view.setBackgroundResource(R.color.gray);
        } else {
            view.setBackgroundResource(R.drawable.layout_item_background);
        }
        return view;
    }

    /**
     * 获得订单状态信息
     */
    private String getOrderStateInfo(OrderInfo order) {
        int stateValue = order.getStatus();
        // Any status not handled below returns this empty string, leaving the state cell blank.
        String stateInfo = "";
        System.out.println("订单状态:" + stateValue);
        // Status 8 or 21 gives the completed label; the rating prompt is added unless
        // getRentalJudged is exactly 1, so null or any other value still shows it.
        if (stateValue == 8
                || stateValue == 21) {
            if (order.getRentalJudged() != null && order.getRentalJudged() == 1) {
                stateInfo = "已完成";
            } else {
                stateInfo = "已完成\n去评价";
            }
        } else if (stateValue == 7
                || stateValue == 62) {
            stateInfo = "车主未接收订单,点击获取推荐车辆";
        } else if (stateValue == 5) {
            stateInfo = "用车中...";
        } else if (stateValue == 4) {
            stateInfo = "已支付违章金,等待车主确认交车";
        } else if (stateValue == 3) {
            stateInfo = "车主已接受订单，需要支付违章金";
        } else if (stateValue == 2) {
            stateInfo = "已支付租车押金，等待车主接收订单";
        } else if (stateValue == 1) {
            stateInfo = "已提交订单，需要支付租车押金";
        } else if (stateValue == 6) {
            stateInfo = "订单已取消";
        }
        return stateInfo;
    }


    /**
     * 为textview指定的子串设置clickablespan
     *
     * @param clickstr  需要设置为clickablespan的子串
     */
    private void setTextViewClickableString(TextView text, String clickstr,
                                            ClickableSpan clickspan) {
        String value = text.getText().toString();
        // Reads the text already on the view, so the label must be set first; empty text or an
        // empty substring leaves the view unchanged.
        if (value == null || TextUtils.isEmpty(value) || clickstr == null
                || TextUtils.isEmpty(clickstr)) {
            return;
        }
        // Only the first occurrence is linked; for the unrated completed label (three characters,
        // a newline, then the prompt) start is 4 and end is 7.
        int start = value.indexOf(clickstr);
        if (start >= 0) {
            int end = start + clickstr.length();
            SpannableString spanstr = new SpannableString(value);
            spanstr.setSpan(clickspan, start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(spanstr);
            // Without LinkMovementMethod, touches never reach the ClickableSpan.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Compares the order id with each message id in turn; returns false for a null order, a null
     * or empty list, or no match, and the order id must be non-null when the list has items.
     */
    private boolean isMessageItem(OrderInfo order, List<MessageObject> messages_list) {
        if (order == null || messages_list == null) {
            return false;
        }

        int size = messages_list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (order.getOrderId().equals(messages_list.get(i).getMessageId())) {
                    return true;
                }
            }
        }

        return false;
    }

    private class HelperView {
        private TextView tv_order_cartype;
        private TextView tv_order_time;
        private TextView tv_order_id;
        private TextView tv_order_state;
    }

    /**
     * notifyDataSetChanged makes every visible row recompute its grey highlight against the new
     * list.
     */
    public void setOrderMessages(List<MessageObject> list) {
        this.messages = list;
        notifyDataSetChanged();
    }
}
