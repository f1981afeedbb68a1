/*
 * Exit menu with two choices: log out and go to the login screen, or close all activities and end
 * the process. Both paths cast the context to Activity, so the dialog needs an Activity context.
 */
package com.ixdarel.etzuche.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.ActivityStackManager;
import com.ixdarel.etzuche.uiutil.BindView;

/**
 * 
 * <p/>
 * <p/>
 * 类功能描述: 退出应用dialog
 *
 */
public class QuitAppDialog extends ETBaseDialog{

    @BindView(click = true, id = R.id.layout_exit_login)
    private LinearLayout layout_exit_login;
    @BindView(click = true, id = R.id.layout_exit_app)
    private LinearLayout layout_exit_app;

    public QuitAppDialog(Context context) {
        super(context, R.layout.dialog_exit_app);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.layout_exit_login:
                // Dismissing before the host finishes keeps the dialog window from outliving its
                // activity.
                dismiss();
                ETApplication.loginout();//登出系统
                // Starts the login screen and then finishes the host, so back does not return to
                // it.
                ActivitySkipUtil.requestLoginActivity(((Activity)context), null);
                ((Activity)context).finish();
                break;
            case R.id.layout_exit_app:
                dismiss();
                ActivityStackManager.create().finishAllActivity();
                // Ends the process after the stack manager has finished its tracked activities.
                System.exit(0);
                break;
        }
    }
}
