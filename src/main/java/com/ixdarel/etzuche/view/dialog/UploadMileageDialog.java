/*
 * Bottom-anchored, full-width dialog for entering pickup and return mileage and a fuel grade.
 * Callers can prefill and lock the pickup mileage and fuel grade, hide the return section, and
 * read all three values back as raw strings. Tapping the fuel field opens a ListSelectorDialog
 * built once from the oil_type string array; picking an item writes it into the field and closes
 * the list. Cancel dismisses, and the listener from setOnCllickListener is stored for the base
 * class.
 */
package com.ixdarel.etzuche.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.BindView;

import java.util.Arrays;
import java.util.List;

public class UploadMileageDialog extends ETBaseDialog {

    @BindView(id = R.id.et_return_mileages)
    private EditText et_return_mileages;
    @BindView(id = R.id.et_take_mileages)
    private EditText et_take_mileages;
    @BindView(click = true, id = R.id.tv_oil_type)
    private TextView tv_oil;

    @BindView(click = true, id = R.id.bt_cancel)
    private Button bt_cancel;

    @BindView(click = true, id = R.id.bt_ok)
    private Button bt_ok;

    /**
     * Created on the first tap of the fuel field and reused after that.
     */
    private ListSelectorDialog list_dialog = null;

    public UploadMileageDialog(Context context) {
        super(context, R.layout.dialog_upload_mileages);
    }

    public void setOil(String oil) {
        tv_oil.setText(oil);
        // A disabled field receives no clicks, so the grade list can no longer be opened.
        tv_oil.setEnabled(false);
    }

    public void setTakeMileages(String mileages) {
        et_take_mileages.setText(mileages);
        // Locked so that the prefilled value cannot be edited.
        et_take_mileages.setEnabled(false);
    }

    /**
     * 隐藏return_mileages 相关布局
     */
    public void setHideReturnMileages() {
        View view = findViewById(R.id.layout_return_mileage);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 获取油型
     */
    public String getOil() {
        String oil = tv_oil.getText().toString();
        return oil;
    }

    /**
     * Returned as typed and possibly empty; no numeric parsing is done here.
     */
    public String getTakeMileages() {
        String mileages = et_take_mileages.getText().toString();
        return mileages;
    }

    public String getReturnMileages() {
        String mileages = et_return_mileages.getText().toString();
        return mileages;
    }

    public void setOnCllickListener(View.OnClickListener lis) {
        this.listener = lis;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_oil_type) {

            if (list_dialog == null) {
                list_dialog = new ListSelectorDialog(context);
                list_dialog.setDialogTitle("油号");
                String oils[] = context.getResources().getStringArray(R.array.oil_type);
                final List<String> oildatas = Arrays.asList(oils);
                // The field's text at the time of the first opening is passed as the selected
                // entry.
                list_dialog.setDialogDatas(oildatas, getOil());
                list_dialog.setListOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // arg2 is the clicked position, used as an index into the same array that
                        // the list was built from.
                        tv_oil.setText(oildatas.get(arg2));

                        list_dialog.dismiss();

                    }
                });
            }

            // Avoids calling show on a list that is already visible when the field is tapped
            // again.
            if (!list_dialog.isShowing()) {
                list_dialog.show();
            }

        } else if (v.getId() == R.id.bt_cancel) {
            dismiss();
        }
    }

    @Override
    protected void setDialogWindowAttrs() {
        super.setDialogWindowAttrs();
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth();
        window.setAttributes(p); // 设置生效

    }
}
