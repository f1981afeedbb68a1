/*
 * Dialog with an hour wheel (0–23) and a minute wheel limited to 0, 15, 30 and 45. Both wheels are
 * preset from the current time, rounded up to the next quarter hour. The click listener passed to
 * the constructor is stored for the base class, and callers read the choice with getHours and
 * getMinutes.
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
import com.ixdarel.etzuche.widget.wheelview.NumericWheelAdapter;
import com.ixdarel.etzuche.widget.wheelview.WheelView;

import java.util.Date;

public class TimerSelectorDialog extends ETBaseDialog{

	@BindView(id = R.id.hour)
	private WheelView hour_wheel;
	@BindView(id = R.id.min)
	private WheelView minute_wheel;
	/**
	 * Minute wheel items map to these values by index; getMinutes turns the index back into
	 * minutes.
	 */
	private final int[] rent_minute = { 0, 15, 30, 45 };

	@BindView(click = true, id = R.id.button_cancel)
	private Button button_cancel;
	@BindView(click = true, id = R.id.button_ok)
	private Button button_ok;

	public TimerSelectorDialog(Context context, View.OnClickListener listener) {
		super(context, R.layout.dialog_time_selector);
		this.listener = listener;

	}

	@Override
	protected void initWidget() {
		super.initWidget();

		Date date = new Date();
		minute_wheel.setAdapter(new NumericWheelAdapter(rent_minute));
		minute_wheel.setCyclic(true);
		minute_wheel.setLabel("分");
		hour_wheel.setAdapter(new NumericWheelAdapter(0, 23));
		hour_wheel.setCyclic(true);
		hour_wheel.setLabel("时");
		// Default hour; the rounding below may replace it.
		hour_wheel.setCurrentItem(date.getHours());
		
		// 关于时间的问题：
		// 1.如果取车时间的分钟大于0并且小于或等于15分钟，显示取车时间整点的15分钟。
		// 2.如果取车时间的分钟大于15并且小于或等于30分钟，显示取车时间的整点的30分钟。
		// 3.如果取车时间的分钟大于30并且小于或等于45分钟，显示取车时间的整点的45分钟。
		// 4.如果取车时间的分钟大于45分钟，顺延一个小时（整点）。
		int hour = date.getHours();
		// Rounds up to the next quarter, e.g. 10:07 shows 10:15, 10:46 shows 11:00 and 23:50 wraps
		// to 0:00; minute 0 matches no branch, so the minute wheel keeps the item it starts with.
		int minute = date.getMinutes();
		if (minute > 0 && minute <= 15) {
			minute_wheel.setCurrentItem(1);
			hour_wheel.setCurrentItem(hour);
		} else if (minute > 15 && minute <= 30) {
			minute_wheel.setCurrentItem(2);
			hour_wheel.setCurrentItem(hour);
		} else if (minute > 30 && minute <= 45) {
			minute_wheel.setCurrentItem(3);
			hour_wheel.setCurrentItem(hour);
		} else if (minute > 45 && minute < 60) {
			minute_wheel.setCurrentItem(0);
			if ((hour + 1) > 23) {
				hour_wheel.setCurrentItem(0);
			} else {
				hour_wheel.setCurrentItem(hour + 1);
			}
		}
	}

	/**
	 * 返回当前选择的小时数
	 */
	public int getHours() {
		// The hour adapter starts at 0, so the item index equals the hour.
		return hour_wheel.getCurrentItem();
	};

	/**
	 * 返回当前选择的分钟数
	 */
	public int getMinutes() {
		return rent_minute[minute_wheel.getCurrentItem()];
	};

	@Override
	protected void setDialogWindowAttrs() {
		super.setDialogWindowAttrs();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高
		
		// Text size scales with screen height, e.g. 1920 pixels gives 60.
		hour_wheel.TEXT_SIZE = d.getHeight() / 32;
		minute_wheel.TEXT_SIZE = d.getHeight() / 32;
		
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕宽度的80％
		window.setAttributes(p); // 设置生效

	}
}
