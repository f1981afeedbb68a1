/*
 * Order notice with a title, a subtitle, a message heading and detailed text, plus a return link
 * and a tappable message area. Every click on either is first forwarded to the listener from
 * setOnClickListener. The dialog then closes itself only for the return link and leaves the
 * message area entirely to that listener.
 */
package com.ixdarel.etzuche.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.BindView;

/**
 * <p/>
 * <p/>
 * 类功能描述:  租车订单 信息到显示Dialog
 *
 */
public class OrderTipDialog extends ETBaseDialog {

    @BindView(id = R.id.tv_title)
    private TextView tv_title;
    @BindView(id = R.id.tv_title_tip)
    private TextView tv_title_tip;
    @BindView(id = R.id.tv_message_text)
    private TextView tv_message_text;
    @BindView(id = R.id.tv_message_tip)
    private TextView tv_message_tip;
    @BindView(click = true, id =R.id.tv_return)
    private TextView tv_return;
    @BindView(click = true, id = R.id.layout_message)
    private LinearLayout layout_message;

    public OrderTipDialog(Context context) {
        super(context, R.layout.dialog_order_tip);
    }

    @Override
    public void onClick(View v) {
        // Forwarding comes before dismiss, so the listener sees a tv_return click while the dialog
        // is still showing.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_return:
                dismiss();
                break;
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置Dialog的标题,位于上方中央Label
     *
     * @param title 标题字符串
     */
    public void setTipTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * 设置Title下面的信息提示,位于标题下面
     *
     * @param tip
     */
    public void setTitleTip(String tip) {
        tv_title_tip.setText(tip);
    }

    /**
     * 设置消息显示提示.
     *
     * @param title
     */
    public void setMessageTitle(String title) {
        // Fills tv_message_text, while setMessageText below fills tv_message_tip.
        tv_message_text.setText(title);
    }

    /**
     * 设置消息的详细内容,文字内容为灰色,内容比较多,高度自适应.
     *
     * @param text 详细信息文字内容
     */
    public void setMessageText(String text) {
        tv_message_tip.setText(text);
    }
}
