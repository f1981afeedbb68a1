/*
 * Bottom-anchored, full-width dialog that shows before and after fuel-gauge images whose URLs the
 * caller supplies. Each setter hides its section when given null or an empty string. Otherwise it
 * shows the section, prefixes a relative path with the host URL, and loads the image through the
 * host activity's HTTP data provider, using a default car drawable as placeholder. The only button
 * dismisses the dialog.
 */
package com.ixdarel.etzuche.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.uiutil.BindView;

public class ShowOilEpitopeDialog extends ETBaseDialog {

    @BindView(click = true, id = R.id.bt_cancel)
    private Button bt_cancel;

    @BindView(id = R.id.iv_oil_meter_image_before)
    private ImageView iv_oil_meter_image_before;

    @BindView(id = R.id.iv_oil_meter_image_after)
    private ImageView iv_oil_meter_image_after;

    /**
     * Holds the resolved URL once the setter has run, or the raw value when it was null or empty.
     */
    private String before_oil_meter;

    private String after_oil_meter;

    public ShowOilEpitopeDialog(Context context) {
        super(context, R.layout.dialog_show_oil_epitope);
    }

    /**
     * The host context has to be an ETBaseActivity, since the image load casts it to reach its
     * data provider.
     */
    @SuppressLint("NewApi")
    public void setBeforeOilMeter(String before_oil_meter) {
        this.before_oil_meter = before_oil_meter;
        if (before_oil_meter == null || before_oil_meter.isEmpty()) {
            hideView(R.id.layout_oil_epitope_before);
        } else {
            showView(R.id.layout_oil_epitope_before);
            // Values without "://" are treated as relative paths, e.g. "img/a.jpg" becomes the
            // host URL followed by "img/a.jpg".
            if (!this.before_oil_meter.contains("://")) {
                this.before_oil_meter = HttpUri.getHostUrl() + before_oil_meter;
            }
            System.out.println("油表位图片：" + this.before_oil_meter);
            ((ETBaseActivity) context).getHttpDataProvider().loadImages(R.drawable.default_car, this.before_oil_meter,
                    iv_oil_meter_image_before);
        }
    }

    /**
     * Same flow as setBeforeOilMeter, applied to the after section and without the debug print.
     */
    @SuppressLint("NewApi")
    public void setAfterOilMeter(String after_oil_meter) {
        this.after_oil_meter = after_oil_meter;
        if (after_oil_meter == null || after_oil_meter.isEmpty()) {
            hideView(R.id.layout_oil_epitope_after);
        } else {
            showView(R.id.layout_oil_epitope_after);
            if (!after_oil_meter.contains("://")) {
                this.after_oil_meter = HttpUri.getHostUrl() + after_oil_meter;
            }
            ((ETBaseActivity) context).getHttpDataProvider().loadImages(R.drawable.default_car, this.after_oil_meter,
                    iv_oil_meter_image_after);
        }
    }

    /**
     * A missing view is ignored, so the setters still work with a layout that lacks one of the
     * sections.
     */
    private void hideView(int res) {
        View view = findViewById(res);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void showView(int res) {
        View view = findViewById(res);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; then cancel dismisses and any other id falls through.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setDialogWindowAttrs() {
        super.setDialogWindowAttrs();
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高
        // Gravity is set on the window before its attributes are read, so the width change below
        // keeps it.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth();
        window.setAttributes(p); // 设置生效

    }
}
