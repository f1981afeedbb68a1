/*
 * Reads web_url and web_title from the intent extras, sets the title, turns on JavaScript,
 * single-column layout and zoom, and loads the page. The chrome client drives the load progress
 * bar, the view client keeps link navigation inside this WebView, and onDestroy tears the WebView
 * down.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixdarel.etzuche.uiutil.BindView;

/**
 * 加载web页面的activity
 * 将需要加载的url放入intent传递给该activity,该activity会自动获取传递过来的url加载到webview显示
 *
 */
public class WebViewActivity extends ETBaseActivity{
    
    @BindView(id = R.id.wv_webview)
    private WebView webview;
    @BindView(id = R.id.pb_load_progress)
    private ProgressBar pb_load_progress;
    
    private String url = null;
    private String title = null;
    
    @Override
    public void loadContentView() {
        setContentView(R.layout.activity_progress_webview);
    }

    @SuppressLint("NewApi")
    @Override
    public void loadDatas() {
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            // The clients are installed before loadUrl so that the first page already reports
            // progress and SSL errors to them.
            webview.setWebChromeClient(new WebChromeClient());
            webview.setWebViewClient(new WebViewClient());
            url = bundle.getString("web_url");
            title = bundle.getString("web_title");
            if (title!=null) {
                setActionBarTitle(title);
            }
            
            WebSettings websettings = webview.getSettings();
            websettings.setJavaScriptEnabled(true);
            websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            websettings.setSupportZoom(true);
            websettings.setBuiltInZoomControls(true);
            
            // A missing or empty URL leaves the WebView blank.
            if (url!=null && !url.isEmpty()) {
                webview.loadUrl(url);
            }
        }
    }

    @Override
    public void initWidget() {

    }

    @Override
    public void handleMsg(Message msg) {

    }
    
    private class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again if hidden and sets it, so a
            // new link load brings the bar back.
            if (newProgress==100) {
                pb_load_progress.setVisibility(View.GONE);
            }else{
                if (pb_load_progress.getVisibility()==View.GONE) {
                    pb_load_progress.setVisibility(View.VISIBLE);
                }
                pb_load_progress.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
    
    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in this view and returning true keeps navigation inside the
            // activity instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // Do not load pages with invalid certificates
            handler.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is cleared and destroyed before super.onDestroy runs.
        webview.removeAllViews();
        webview.destroyDrawingCache();
        webview.destroy();
        super.onDestroy();
    }
}
