/*
 * Lists a car owner's rental orders inside a fragment. Each row names the renter and the car,
 * shows the start date and time on two lines, and describes the order status. The renter's name,
 * or the phone number when no name is set, becomes a link to a user profile screen. For completed
 * orders the owner has not reviewed, a review link tells the owning fragment which row was chosen
 * and starts a review screen for a result. Rows whose order id matches a message id get a grey
 * background; setOrderMessages swaps the message list and redraws.
 */
package com.ixdarel.etzuche.adapter;

import android.annotation.SuppressLint;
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

import com.ixdarel.activity.fragment.OwnerRentalOrderFragment;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.UserBriefActivity;
import com.ixdarel.etzuche.activity.UserJudgeActivity;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.utils.CalendarHelper;

import java.util.List;

/**
 * @describe 车主出租订单列表Adapter
 * 
 */
public class OwnerRentVoitureOrderAdapter extends BaseAdapter {

	private List<OrderInfo> orders = null;
	private Fragment fragment = null;
	private LayoutInflater inflater = null;
	private List<MessageObject> messages=null;
	public OwnerRentVoitureOrderAdapter(Fragment fragment,
			List<OrderInfo> orders,List<MessageObject> msg_list) {
		this.fragment = fragment;
		this.orders = orders;
		messages=msg_list;
		inflater = LayoutInflater.from(fragment.getActivity());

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

	@Override
	public View getView(final int index, View conView, ViewGroup parent) {
		HelperView helper = null;
		// 每次都创建新的条目视图，不复用conView
		if (true) {
			helper = new HelperView();
			conView = inflater.inflate(
					R.layout.layout_order_owner_rental_item, parent, false);
			helper.tv_rent_item=(TextView)conView.findViewById(R.id.tv_rent_item);
			helper.tv_rent_time=(TextView)conView.findViewById(R.id.tv_rent_time);
			helper.tv_rent_state=(TextView)conView.findViewById(R.id.tv_rent_state);
			conView.setTag(helper);
		} else {
			helper = (HelperView) conView.getTag();
		}
		OrderInfo info = orders.get(index);
		// The formatted start time is split on spaces and its first two parts go on separate
		// lines, so the format must contain a space, or dates[1] is out of range.
		String[] dates=CalendarHelper.getDateStringFromSeconds(info.getStartTime().intValue()).split(" ");
		helper.tv_rent_time.setText(dates[0] + "\n" +
				dates[1]);
		helper.tv_rent_state.setText(getOrderStateInfo(info));
		// This must run after the state text is set, because setOrderItemInfo builds links by
		// searching the text already in each view.
		setOrderItemInfo(index,info, helper);
		if(isMessageItem(info, messages)){
			conView.setBackgroundResource(R.color.gray);
		}else{
			conView.setBackgroundResource(R.drawable.layout_item_background);
		}
		return conView;
	}
	
	/**
	 * 	设置内容
	 * @param index 当前位置
	 * @param info 当前OrderInfo
	 * @param helper 界面
	 */
	private void setOrderItemInfo(final int index,final OrderInfo info,final HelperView helper){
		String item_info="";
		//设置请求租用
		
		if(info.getRentalUname()!=null&&!info.getRentalUname().equals("")){
			//设置姓名信息
			item_info=info.getRentalUname() + "请求租用您的" +
					info.getBrand();
			// The text begins with the renter's name, so the link added next spans from index 0 to
			// the name's length.
			helper.tv_rent_item.setText(item_info);
			//设置可点击
			setTextViewClickableString(helper.tv_rent_item, info.getRentalUname(), new ClickableSpan() {
				
				@Override
				public void onClick(View widget) {
					Bundle data=new Bundle();
					data.putInt("user_type", MarkUtils.DATA_VALUE_USER_TYPE_RENTER);
					data.putSerializable("order_info", info);
					ActivitySkipUtil.skipActivity(fragment, UserBriefActivity.class, data);
				}

				@SuppressLint("ResourceAsColor")
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(0xFF33B5E5);
				}
			});
		}else{
			// Without a name, the phone number heads the text and becomes the link; a null phone
			// prints as "null", and no link is added because the helper skips a null target.
			item_info=info.getRentalPhone() + "请求租用您的" +
					info.getBrand();
			helper.tv_rent_item.setText(item_info);
			setTextViewClickableString(helper.tv_rent_item, info.getRentalPhone(), new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					Bundle data=new Bundle();
					data.putInt("user_type", MarkUtils.DATA_VALUE_USER_TYPE_RENTER);
					data.putSerializable("order_info", info);
					ActivitySkipUtil.skipActivity(fragment, UserBriefActivity.class, data);
				}

				@SuppressLint("ResourceAsColor")
				@Override
				public void updateDrawState(TextPaint ds) {
					// Calling super keeps the default underline before the colour is replaced,
					// whereas the name link skips super and is drawn without one.
					super.updateDrawState(ds);
					ds.setColor(fragment.getResources().getColor(R.color.button_blue));
				}
				
			});
		}
		// setMovementMethod makes the view focusable; clearing that again lets the list row itself
		// keep receiving item clicks.
		helper.tv_rent_item.setFocusable(false);
		//判断如果订单已完成并且没有进行评价，则显示去评价按钮
		if(Integer.valueOf(8).equals(info.getStatus())||Integer.valueOf(21).equals(info.getStatus())){
			// The null check comes first, so a missing judged flag counts as not reviewed without
			// unboxing null.
			if(info.getOwnerJudged()==null||info.getOwnerJudged()!=1){
				setTextViewClickableString(helper.tv_rent_state, "去评价", new ClickableSpan() {
					
					@Override
					public void onClick(View widget) {
						((OwnerRentalOrderFragment)fragment).setSelectedIndex(index);
						
						// The fragment is cast to OwnerRentalOrderFragment, so the adapter must
						// belong to one; the row index is stored there before the review screen is
						// started for a result.
						Bundle data=new Bundle();
						data.putInt("user_type", MarkUtils.DATA_VALUE_USER_TYPE_OWNER);
						data.putSerializable("order_info", info);
						ActivitySkipUtil.skipActivityForResult(fragment, UserJudgeActivity.class,MarkUtils.REQUEST_CODE_ORDER_USER_JUDGE, data);
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(0xFF33B5E5);
					}
				});
			}
			helper.tv_rent_state.setFocusable(false);
		}
		
	}
	
	/**
	 * 获取订单状态信息
	 * @param info
	 * @return 订单状态信息
	 */
	private String getOrderStateInfo(OrderInfo info){
		int status=info.getStatus()==null?0:info.getStatus();
		String statusInfo="";
		if (status == 2) {
			statusInfo = "租客已支付押金，等待车主确认";
		} else if (status == 7) {
			statusInfo = "已拒绝";
		} else if (status == 3) {
			statusInfo = "已确认接收订单";
		} else if (status == 4) {
			statusInfo = "租客已支付违章金，等待车主确认交车";
		} else if (status == 5) {
			// The end time must be present; it is read as seconds and formatted the same way as
			// the current time before the two are compared.
			String current_time = CalendarHelper.getCurrentTime();
			String end_time = CalendarHelper.getDateStringFromSeconds(info
					.getEndTime().intValue());
			// 比较两个时间
			int[] times = CalendarHelper.getDifferentDateValue(current_time,
					end_time);
			// The text becomes the settlement request when the first three elements of the
			// difference are zero and the fourth is below 1, or is exactly 1 with the fifth zero;
			// {0,0,0,0,40} and {0,0,0,1,0} qualify, while {0,0,0,1,5} keeps the in-use text.
			boolean isResponse = false;
			if (times[0] == 0 && times[1] == 0 && times[2] == 0) {
				if (times[3] <= 1) {
					if (times[3] == 1 && times[4] == 0) {
						// 时间为1hour,分钟为0min
						isResponse = true;
					} else if (times[3] < 1) {
						isResponse = true;
					}
				}
			}
			if (isResponse) {
				statusInfo = "申请结算\n等待租客确认还车";
			} else {
				statusInfo = "用车中";
			}
		} else if (status == 8
				|| status == 21) {
			statusInfo = "已完成";
			// The added second line holds the review link word, which setOrderItemInfo later finds
			// in this text to attach the click.
			if(info.getOwnerJudged()==null||info.getOwnerJudged()!=1)
				statusInfo="已完成\n去评价";
		} else if (status == 6) {
			statusInfo = "订单已取消";
		}
		// Statuses not listed above, and a missing one, return an empty string.
		return statusInfo;
	}
	
	/**
	 * 设置文本颜色及可点击状态
	 * @param tv
	 * @param str
	 * @param click
	 */
	private void setTextViewClickableString(TextView tv,String str,ClickableSpan click){
		//获取原本文本
		String tv_text=tv.getText().toString();
		//获取点击内容在文本所处位置
		if(tv_text!=null&&!TextUtils.isEmpty(tv_text)&&str!=null&&!TextUtils.isEmpty(str)){
			// Only the first occurrence is linked. For a completed, unreviewed order's state text,
			// the link word follows three characters and a newline, so point is 4 and endpoint is
			// 7.
			int point=tv_text.indexOf(str);
			if(point>=0){
				int endpoint=point+str.length();
				SpannableString sp=new SpannableString(tv_text);
				sp.setSpan(click, point, endpoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(sp);
				// LinkMovementMethod is what delivers taps to the ClickableSpan; without it, the
				// span would be drawn but never clicked.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
	
	/**
	 * 是否是需要通知处理的订单
	 * @param order
	 * @return
	 */
	private boolean isMessageItem(OrderInfo order,List<MessageObject> messages_list){
		// A null order, a null message list or an empty list means the row is not highlighted.
		if(order!=null&&messages_list!=null ){
			int size=messages_list.size();
			if(size>0){
				for(int i=0;i<size;i++){
					System.out.println("带处理订单Id:"+messages_list.get(i).getMessageId());
					// The order id must be non-null here, since equals is called on it.
					if(order.getOrderId().equals(messages_list.get(i).getMessageId())){
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * 更新Message数据
	 * @param list
	 */
	public void setOrderMessages(List<MessageObject> list){
		messages=list;
		notifyDataSetChanged();
	}
	private class HelperView {
		TextView tv_rent_item;
		TextView tv_rent_time;
		TextView tv_rent_state;
	}
}
