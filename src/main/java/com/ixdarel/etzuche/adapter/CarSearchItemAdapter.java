/*
 * Shows car search options as plain text rows and highlights, in blue, each option that equals the
 * current selection; all other rows are black. The selection is kept as the option string itself
 * rather than as an index, so every row whose text equals it is highlighted.
 */
package com.ixdarel.etzuche.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;

import java.util.List;

/**
 * @describe 显示车辆搜索选项的列表
 *
 */
public class CarSearchItemAdapter extends BaseAdapter {
	private Context context = null;
	private List<String> datas = null;
	private String selected_item = "不限";

	@SuppressLint("NewApi")
	public CarSearchItemAdapter(Context context, List<String> datas,
			String selected) {
		this.context = context;
		this.datas = datas;
		// A null or empty selection falls back to the default option, so a fresh list highlights
		// that entry if the data contains it.
		if (selected == null || selected.isEmpty()) {
			this.selected_item = "不限";
		} else {
			this.selected_item = selected;
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View conView, ViewGroup root) {
		HelperView helperView;
		if (conView == null) {
			helperView = new HelperView();
			conView = LayoutInflater.from(context).inflate(
					R.layout.layout_car_search_item, root, false);
			helperView.tv_text = (TextView) conView.findViewById(R.id.tv_text);
			conView.setTag(helperView);
		} else {
			helperView = (HelperView) conView.getTag();
		}
		String currentData = datas.get(index);
		helperView.tv_text.setText(currentData);
		if (currentData.equals(this.selected_item)) {
			helperView.tv_text.setTextColor(0xFF377AAE);
		} else {
			helperView.tv_text.setTextColor(0xFF000000);
		}
		return conView;
	}

	/**
	 * Unlike the constructor, this keeps a null or empty value as given; with null, no row
	 * matches. It refreshes the list itself.
	 */
	public void setSelectedItem(String selected) {
		this.selected_item = selected;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the stored string, which may be the default option, not necessarily one present in
	 * the data.
	 */
	public String getSelectedItem() {
		return this.selected_item;
	}

	private class HelperView {
		private TextView tv_text;
	}
}
