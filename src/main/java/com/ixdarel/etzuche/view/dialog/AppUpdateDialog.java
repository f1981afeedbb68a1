/*
 * Offers an app update. It shows the update text and, on OK, opens an AppDownloadDialog for the
 * URL stored by setAppDownLoadUrl before closing itself. Any listener in the base field is told
 * about each click first, and then this dialog handles cancel and OK on its own.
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
 * 类功能描述: 应用更新Dialog
 *
 */
public class AppUpdateDialog extends ETBaseDialog {

    @BindView(click = true, id = R.id.bt_cancel)
    private Button bt_cancel;
    @BindView(click = true, id = R.id.bt_ok)
    private Button bt_ok;
    @BindView(id = R.id.tv_update_tip)
    private TextView tv_update_tip;
    private String download_url = null;
    private AppDownloadDialog download_dialog = null;

    public AppUpdateDialog(Context context) {
        super(context, R.layout.dialog_app_update);

    }

    @Override
    protected void setDialogWindowAttrs() {
        super.setDialogWindowAttrs();
        WindowManager wManager = ((Activity)context).getWindowManager();
        Display d = wManager.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Height is 40% and width 80% of the display, e.g. 768 by 864 px on a 1080 x 1920 screen;
        // the casts truncate.
        p.height = (int) (d.getHeight() * 0.4);
        p.width = (int) (d.getWidth() * 0.8);
        window.setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_cancel:
                dismiss();
                // cancel() after dismiss() still delivers the cancel callback to an
                // OnCancelListener, if one is registered.
                cancel();
                break;
            case R.id.bt_ok:
                startAppDownLoad();
                dismiss();
                cancel();
                break;
        }
    }

    public void setAppUpdateInfo(String info) {
        tv_update_tip.setText(info);
    }

    public void setAppDownLoadUrl(String url) {
        download_url = url;
    }

    /**
     * 开始下载APP.
     */
    private void startAppDownLoad() {
        // Uses whatever URL was last set; if setAppDownLoadUrl was never called, null is passed.
        download_dialog = new AppDownloadDialog(context, download_url);
        download_dialog.show();
    }
}
