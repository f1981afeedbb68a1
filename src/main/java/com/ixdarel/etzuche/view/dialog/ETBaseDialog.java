/*
 * Base for these dialogs. The constructor inflates a layout, sets it as content and passes the
 * dialog and view to AnnotateUtil to fill the @BindView fields, so subclass widgets can be used
 * right after construction. On first show, onCreate calls setDialogWindowAttrs and then
 * initWidget, which subclasses override for window sizing and for setup that depends on values set
 * before showing. Clicks on views bound with click enabled arrive in onClick, which forwards them
 * to the optional listener field.
 */
package com.ixdarel.etzuche.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.AnnotateUtil;

/**
 * 
 * <p/>
 * <p/>
 * 类功能描述：通用Dialog基类
 *
 */
public abstract class ETBaseDialog extends Dialog implements
        View.OnClickListener {
    protected Context context = null;//上下文
    protected View.OnClickListener listener;//点击事件 listener
    protected Window window = null;//当前窗口

    /**
     * 构造器.
     *
     * @param context 上下文
     * @param resID   布局ID
     */
    public ETBaseDialog(Context context, int resID) {
        super(context, R.style.CustomDialogStyle);
        this.context = context;
        // Must come before setContentView, because Android rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        // Clearing these flags lets the window take focus and bring up the soft keyboard for input
        // fields.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setBackgroundDrawableResource(R.drawable.bg_normal_dialog_window);
        View contentView = getLayoutInflater().inflate(resID, null);
        setContentView(contentView);
        AnnotateUtil.initBindView(this, contentView);//注入控件
    }

    public ETBaseDialog(Context context, int resID, int style, int back) {
        super(context, style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // A non-positive back skips the background, so the style's own background stays;
        // ListSelectorDialog passes -1 for this.
        if (back > 0) {
            window.setBackgroundDrawableResource(back);
        }
        View contentView = getLayoutInflater().inflate(resID, null);
        setContentView(contentView);
        AnnotateUtil.initBindView(this, contentView);//注入控件
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogWindowAttrs();
        initWidget();
    }

    /**
     * 设置Dialog相关属性.
     */
    protected void setDialogWindowAttrs() {

    }

    /**
     * 初始化view控件.
     */
    protected void initWidget() {

    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

}
