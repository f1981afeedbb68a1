/*
 * Picks the first part of a licence plate with two wheels: a province abbreviation loaded from the
 * city_array resource and a letter A to Z. Callers set the preselected values with setPlateAddress
 * and setPlateChar before the first show, because initWidget runs from onCreate and looks them up
 * to position the wheels. OK and cancel both go through the base onClick to the listener from
 * setOnClickListener, which can read the result with getLicensePlate.
 */
package com.ixdarel.etzuche.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.widget.wheelview.ArrayWheelAdapter;
import com.ixdarel.etzuche.widget.wheelview.WheelView;

/**
 * <p/>
 * <p/>
 * 类功能描述：车牌选择器样式:"省车牌简称"+"A"+"ET0269"
 *
 */
public class LicensePlateSelectorDialog extends ETBaseDialog {

    @BindView(id = R.id.type)
    private WheelView chars;
    private ArrayWheelAdapter<String> chars_adapter;
    @BindView(id = R.id.provinces)
    private WheelView provinces;
    private ArrayWheelAdapter<String> provinces_adapter;
    @BindView(click = true, id = R.id.bt_cancel)
    private Button bt_cancel;//取消button
    @BindView(click = true, id = R.id.bt_ok)
    private Button bt_ok;//确定button
    /**
     * Holds 26 letters; the wheel index equals the array index, e.g. index 2 is "C".
     */
    private String[] charArray = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private String[] provinceBriefs = null;
    private String selected_char;
    private String selected_address;

    public LicensePlateSelectorDialog(Context context) {
        super(context, R.layout.dialog_license_plate_selector);
        // Loaded once; both the wheel adapter and updatePlateAddress use this array, so their
        // indexes agree.
        provinceBriefs = this.context.getResources().getStringArray(R.array.city_array);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        chars_adapter = new ArrayWheelAdapter<String>(charArray);
        provinces_adapter = new ArrayWheelAdapter<String>(provinceBriefs);
        provinces.setAdapter(provinces_adapter);
        provinces.setCyclic(false);
        provinces.setVisibleItems(5);//设置可见项
        System.out.println("选中的地址:" + selected_address);
        // The lookup runs after setAdapter, so the matched index refers to items already loaded in
        // the wheel.
        updatePlateAddress();

        chars.setAdapter(chars_adapter);
        chars.setCyclic(false);
        chars.setVisibleItems(5);//设置可见项
        System.out.println("选中的字母:" + selected_char);
        updatePlateChar();
    }

    @Override
    protected void setDialogWindowAttrs() {
        super.setDialogWindowAttrs();
        WindowManager wManager = ((Activity) context).getWindowManager();
        Display d = wManager.getDefaultDisplay();
        // Font size scales with screen height, e.g. 1920 / 32 = 60. This runs before initWidget in
        // onCreate, so the size is set before the adapters.
        chars.TEXT_SIZE = d.getHeight() / 32;
        provinces.TEXT_SIZE = d.getHeight() / 32;
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (d.getWidth() * 0.8);
        window.setAttributes(p);
    }

    /**
     * 省份地址.
     *
     * @param address 需要选中的地址简称
     */
    public void setPlateAddress(String address) {
        selected_address = address;
        System.out.println("省份简称:" + address);

    }

    /**
     * 车牌字母.
     *
     * @param cha 车牌字母
     */
    public void setPlateChar(String cha) {
        selected_char = cha;
    }

    /**
     * 更新车牌地址.
     */
    private void updatePlateAddress() {
        // Linear, case-sensitive search for an exact match. If nothing matches, setCurrentItem is
        // not called and the wheel keeps its position.
        for (int i = 0; i < provinceBriefs.length; i++) {
            if (selected_address.equals(provinceBriefs[i])) {
                System.out.println("省份匹配位置:" + i);
                provinces.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * 更新字母索引.
     */
    private void updatePlateChar() {
        for (int i = 0; i < charArray.length; i++) {
            if (selected_char.equals(charArray[i])) {
                System.out.println("字母匹配位置:" + i);
                chars.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * 获取车牌号.
     *
     * @return the license plate
     */
    public String getLicensePlate() {
        int p = provinces.getCurrentItem();
        int c = chars.getCurrentItem();
        // Returns the province abbreviation followed by the letter, e.g. the entry at index p plus
        // "A" when c is 0.
        return provinces_adapter.getItem(p) + chars_adapter.getItem(c);
    }

    /**
     * 设置监听事件.
     *
     * @param listener the new on click listener
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

}
