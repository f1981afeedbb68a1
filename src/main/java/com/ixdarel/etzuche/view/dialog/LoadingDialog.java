/*
 * Progress dialog with a text line whose content and colour can be set. It ignores clicks, cannot
 * be closed by tapping outside, and dims the screen behind to 70%.
 */
package com.ixdarel.etzuche.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.BindView;

/**
 * <p/>
 * <p/>
 * 类功能描述:  Loading的Dialog
 *
 */
public class LoadingDialog extends ETBaseDialog {

    @BindView(id = R.id.tv_dialog_tip)
    private TextView tv_dialog_tip;//Loading提示文字

    public LoadingDialog(Context context) {
        super(context, R.layout.dialog_loading);
    }


    public LoadingDialog(Context context, int style, int back) {
        super(context, R.layout.dialog_loading, style, back);
    }

    /**
     * The empty override stops the base class from forwarding clicks to a listener.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 设置Dialog显示的文字.
     *
     * @param message 显示的文字
     */
    public void setDialogTip(String message) {
        tv_dialog_tip.setText(message);
    }

    /**
     * 设置显示文字的颜色.
     *
     * @param color 颜色值:建议用整形Color
     */
    public void setDialogTextColor(int color) {
        tv_dialog_tip.setTextColor(color);
    }

    @Override
    protected void setDialogWindowAttrs() {
        super.setDialogWindowAttrs();
        // Applied from onCreate, so it takes effect on first show; only outside taps are blocked,
        // and the back key still follows the dialog's cancelable setting.
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.7f;
        window.setAttributes(params);
    }
}
