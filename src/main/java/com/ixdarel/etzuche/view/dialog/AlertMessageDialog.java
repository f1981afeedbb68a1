/*
 * Confirmation dialog with a tip line, a content line and OK/cancel buttons, sized to 80% of the
 * screen width. Neither button is handled here. Both are bound with click enabled and go through
 * the base onClick to the listener from setOnOkClickListener, which must tell them apart by view
 * id and dismiss the dialog itself.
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
 * 类功能描述: 提示信息dialog
 *
 */
public class AlertMessageDialog extends ETBaseDialog {

    @BindView(click = true, id = R.id.bt_cancel)
    private Button bt_cancel;//取消button
    @BindView(click = true, id = R.id.bt_ok)
    private Button bt_ok;//确定button
    @BindView(id = R.id.tv_tip_info)
    private TextView tv_tip_info;//提示信息
    @BindView(id = R.id.tv_info_content)
    private TextView tv_info_content;//内容

    public AlertMessageDialog(Context context) {
        super(context, R.layout.dialog_alert_message);
    }

    @Override
    protected void setDialogWindowAttrs() {
        super.setDialogWindowAttrs();
        WindowManager wManager = ((Activity)context).getWindowManager();
        Display d = wManager.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // For example, 1080 * 0.8 = 864 px; the int cast truncates any fraction.
        p.width = (int) (d.getWidth() * 0.8);
        window.setAttributes(p);
    }

    public void setDialogAlertTip(String str) {
        tv_tip_info.setText(str);
    }

    public void setDialogAlertContent(String str) {
        tv_info_content.setText(str);
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden cancel button takes no space and OK can use the row.
     */
    public void setShowCancelButton(boolean isshow) {
        if (isshow) {
            bt_cancel.setVisibility(View.VISIBLE);
        } else {
            bt_cancel.setVisibility(View.GONE);
        }
    }

}
