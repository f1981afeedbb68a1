/*
 * Bottom-anchored, full-width sheet that offers to take a photo, pick a photo or cancel. Each
 * photo button hands the work to the one PhotoUtil built in the constructor, and the host reads
 * the resulting bitmap through getTakePhoto or getSelectPhoto, which delegate to that same
 * instance. A photo button does not close the dialog; only cancel dismisses it.
 */
package com.ixdarel.etzuche.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.PhotoUtil;

@SuppressWarnings("deprecation")
/**
 * 
 * <p/>
 * <p/>
 * 类功能描述：添加图片Dialog
 *
 */
public class AddPhotosDialog extends ETBaseDialog {

    @BindView(click = true, id = R.id.bt_photo)
    private Button bt_photo;//拍照按钮
    @BindView(click = true, id = R.id.bt_select_photo)
    private Button bt_select_photo;//选择照片button
    @BindView(click = true, id = R.id.bt_cancel)
    private Button bt_canccel;//取消button

    private PhotoUtil photo_util = null;

    /**
     * photoutil.
     *
     * @param context
     */
    public AddPhotosDialog(Context context) {
        super(context, R.layout.dialog_add_photos);
        // One PhotoUtil per dialog; both getters below delegate to this instance.
        photo_util = new PhotoUtil(context);
    }

    @Override
    public void onClick(View v) {
        // Overrides the base onClick without calling it, so a listener stored in the base class is
        // never invoked by this dialog.
        switch (v.getId()) {
            case com.ixdarel.etzuche.activity.R.id.bt_photo:
                photo_util.takePhoto();
                break;
            case com.ixdarel.etzuche.activity.R.id.bt_select_photo:
                photo_util.selectPhoto();
                break;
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
        // The context is cast to ETBaseActivity, so building the dialog with any other context
        // throws ClassCastException on first show.
        WindowManager manager = ((ETBaseActivity) context).getWindowManager();
        Display d = manager.getDefaultDisplay();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = window.getAttributes();
        // Width is the full display width, e.g. 1080 px on a 1080-wide screen.
        p.width = d.getWidth();
        window.setAttributes(p);
    }

    /**
     * 获取拍照的照片.
     *
     * @return the take photo
     */
    public Bitmap getTakePhoto() {
        return photo_util.getTakePhoto();
    }

    /**
     * 获取选择照片.
     *
     * @param intent
     * @return the select photo
     */
    public Bitmap getSelectPhoto(Intent intent) {
        return photo_util.getSelectPhoto(intent);
    }
}
