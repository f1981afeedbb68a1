/*
 * Shows the add-bank-card layout in the shared base dialog, ignores clicks on its views and
 * darkens the screen behind it.
 */
package com.ixdarel.etzuche.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.ixdarel.etzuche.activity.R;

/**
 * 
 * <p/>
 * <p/>
 * 类功能描述: 添加银行卡界面Dialog
 *
 */
public class AddBankCardDialog extends ETBaseDialog {

    public AddBankCardDialog(Context context) {
        super(context, R.layout.dialog_add_bankcard);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void setDialogWindowAttrs() {
        super.setDialogWindowAttrs();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the content behind to 80%; this hook runs from onCreate, so the change takes effect
        // on first show.
        params.dimAmount = 0.8f;
        window.setAttributes(params);
    }
}
