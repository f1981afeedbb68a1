/*
 * Single-button message dialog at 80% of screen width that cannot be closed by tapping outside.
 * The OK button only forwards to the listener from setOnClickListener, so that listener is the
 * only thing that can dismiss it.
 */
package com.ixdarel.etzuche.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.BindView;

/**
 * 
 * <p/>
 * <p/>
 * 类功能描述: 租车订单 信息到显示Dialog
 *
 */
public class OrderMessageDialog extends ETBaseDialog {

    @BindView(click = true, id = R.id.bt_ok)
    private Button bt_ok;
    @BindView(id = R.id.tv_message_text)
    private TextView tv_message_text;

    public OrderMessageDialog(Context context) {
        super(context, R.layout.dialog_message_tip);
    }

    /**
     * Button的事件.
     *
     * @param listener the listener
     */
    public void setOnClickListener(View.OnClickListener listener) {
        // Stored in the base field; with no listener set, tapping OK does nothing and the dialog
        // stays open.
        this.listener = listener;
    }

    /**
     * 要显示的txt文字.
     *
     * @param text 文字txt
     */
    public void setMessageText(String text) {
        tv_message_text.setText(text);
    }


    @Override
    protected void setDialogWindowAttrs() {
        setCanceledOnTouchOutside(false);
        super.setDialogWindowAttrs();
        WindowManager wManager = ((Activity)context).getWindowManager();
        Display d = wManager.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // For example, 720 * 0.8 = 576 px.
        p.width = (int) (d.getWidth() * 0.8);
        window.setAttributes(p);
    }
}
