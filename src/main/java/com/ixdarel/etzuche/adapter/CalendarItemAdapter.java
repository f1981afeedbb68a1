/*
 * Renders calendar grid cells from CalendarInfo items held in the ArrayAdapter's own list. Each
 * cell shows the day number, plus an icon and colours chosen from the item's time value and
 * availability value. Cells whose day is zero or less stay blank.
 */
package com.ixdarel.etzuche.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.entity.CalendarInfo;

public class CalendarItemAdapter extends ArrayAdapter<CalendarInfo> {
	private LayoutInflater inflater = null;
	private Context context = null;

	public CalendarItemAdapter(Context context) {
		// Resource 0 is passed because getView inflates its own layout, so ArrayAdapter never uses
		// it.
		super(context, 0);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		HelperView helperView;
		if (convertView == null) {
			helperView = new HelperView();
			convertView = inflater.inflate(R.layout.layout_calendar_item, null);

			helperView.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_date_itme_icon);
			helperView.tv_info = (TextView) convertView
					.findViewById(R.id.tv_date_item);
			convertView.setTag(helperView);
		} else {
			helperView = (HelperView) convertView.getTag();
		}

		CalendarInfo ci = getItem(index);
		// The background and image are reset first because cells are recycled, and a reused cell
		// could still show a previous day's colour or icon.
		convertView.setBackgroundResource(R.color.white);
		helperView.iv_image.setImageResource(-1);
		// 日历排版处理
		if (ci.getDay() > 0) {
			helperView.tv_info.setText(String.valueOf(ci.getDay()));
			helperView.iv_image.setImageResource(-1);

			// The availability icon is chosen only when the time value is 0 or more; useable -1
			// and 0 select two different drawables.
			if (ci.getTime_value() >= 0) {
				if (ci.getUseable() == -1) {
					helperView.iv_image.setImageResource(R.drawable.da_yuan);
				} else if (ci.getUseable() == 0) {
					helperView.iv_image.setImageResource(R.drawable.da_ban_yuan);
				} else if (ci.getUseable() == 1) {
					helperView.iv_image.setImageResource(-1);
				}
			}
			// Time value -1 greys the number, 0 gives the cell a grey background with black text,
			// and any other value uses black text.
			if (ci.getTime_value() == -1) {
				helperView.tv_info.setTextColor(Color.GRAY);
			} else if (ci.getTime_value() == 0) {
				convertView.setBackgroundResource(R.color.color_gray_b);
				helperView.tv_info.setTextColor(Color.BLACK);
			} else {
				helperView.tv_info.setTextColor(Color.BLACK);
			}
		} else {
			helperView.tv_info.setText("");
		}

		return convertView;
	}

	private class HelperView {
		TextView tv_info;
		ImageView iv_image;

	}

}
