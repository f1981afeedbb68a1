/*
 * Shows a dialog that downloads an installer from a URL into the app's download directory and
 * reports the progress. initWidget starts a background thread that runs downloadApp. That thread
 * never touches views; it posts messages to the handler, which updates the bar and text or
 * dismisses the dialog. Completion and failure both dismiss the dialog, and only failure shows a
 * toast.
 */
package com.ixdarel.etzuche.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.appdata.AppDataDirHelper;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * <p/>
 * <p/>
 * 类功能描述: 应用下载Dialog,下载安装包到下载目录并显示进度
 *
 */
public class AppDownloadDialog extends ETBaseDialog {

    @BindView(id = R.id.pb_app_download)
    private ProgressBar pb_app_download;//下载进度条
    @BindView(id = R.id.tv_download_progress)
    private TextView tv_download_progress;//下载进度
    private String download_url = null;
    /**
     * Set in initWidget before the thread that writes to it starts.
     */
    private File apk_file = null;

    /**
     * what 1: progress in arg1 (0-100), 2: finished, 3: failed. Built on the main thread, so the
     * download thread's messages are handled there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    pb_app_download.setProgress(msg.arg1);
                    tv_download_progress.setText(msg.arg1 + "%");
                    break;
                case 2:
                    dismiss();
                    break;
                case 3:
                    dismiss();
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public AppDownloadDialog(Context context, String url) {
        super(context, R.layout.dialog_app_download);
        download_url = url;
        // Touches outside the dialog do not close it while the download runs.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void setDialogWindowAttrs() {
        super.setDialogWindowAttrs();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Makes the dialog 80 percent of the display width, for example 864 pixels on a display
        // 1080 pixels wide.
        p.width = (int) (d.getWidth() * 0.8);
        window.setAttributes(p);
    }

    /**
     * Runs on first show: the download starts once the dialog is up.
     */
    @Override
    protected void initWidget() {
        super.initWidget();
        // The file name is always MarkUtils.APPNAME, and FileOutputStream truncates an existing
        // file, so each download replaces the last one.
        apk_file = new File(AppDataDirHelper.getAppDataDir().getAPP_DOWNLOAD_PATH(), MarkUtils.APPNAME);
        new Thread(new Runnable() {

            @Override
            public void run() {
                downloadApp();
            }
        }).start();
    }

    /**
     * 下载安装包,进度变化时通知界面.
     */
    private void downloadApp() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(download_url).openConnection();
            // Returns -1 when the server sends no length; then no progress messages are posted
            // before the finished message.
            int length = conn.getContentLength();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(apk_file);
            byte[] buffer = new byte[4096];
            long total = 0;
            int progress = 0;
            int count;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
                total += count;
                // total is a long, so total * 100 does not overflow on large files. A message is
                // posted only when the whole percent changes, so there are at most about 100
                // updates; for example, 20000 bytes read of 1000000 gives 2.
                if (length > 0 && total * 100 / length != progress) {
                    progress = (int) (total * 100 / length);
                    handler.obtainMessage(1, progress, 0).sendToTarget();
                }
            }
            fos.close();
            is.close();
            conn.disconnect();
            // Sent only after the file stream is closed, so the file is fully written when the
            // dialog goes away.
            handler.sendEmptyMessage(2);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3);
        }
    }
}
