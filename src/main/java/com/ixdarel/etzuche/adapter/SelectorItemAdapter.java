/*
 * Lists plain strings and shows a check icon beside the entry equal to the selected text;
 * setSelectedText moves the check and redraws the list.
 */
package com.ixdarel.etzuche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;

import java.util.List;

public class SelectorItemAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<String> list_datas = null;
	/**
	 * Compared with equals against every row, so it must not be null while rows are drawn.
	 */
	private String selected_text = null;
	
	public SelectorItemAdapter(Context context,String text,List<String> datas) {
		this.list_datas = datas;
		this.inflater = LayoutInflater.from(context);
		this.selected_text = text;
	}
	
	@Override
	public int getCount() {
		return list_datas.size();
	}

	@Override
	public Object getItem(int position) {
		return list_datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		HolderView holder = null;
		if (view == null) {
			holder = new HolderView();
			view = inflater.inflate(R.layout.layout_selector_list_view_item,
					null);
			holder.tv_selector_text = (TextView) view
					.findViewById(R.id.tv_select_text);
			holder.tv_selector_icon = (ImageView)view
					.findViewById(R.id.iv_select_icon);
			view.setTag(holder);
		} else {
			holder = (HolderView) view.getTag();
		}

		holder.tv_selector_text.setText(list_datas.get(index));
		if (selected_text.equals(list_datas.get(index))) {
			holder.tv_selector_icon.setImageResource(R.drawable.ok_icon_bg);
		}else {
			// Resource id 0 clears the icon, so a reused row does not keep the check from another
			// entry.
			holder.tv_selector_icon.setImageResource(0);
		}
		return view;
	}
	
	public void setSelectedText(String text) {
		selected_text = text;
		// Redraws the visible rows so the old check disappears and the new one shows.
		notifyDataSetChanged();
	}

	/**
	 * Returns the entry at index, which need not be the selected text.
	 */
	public String getSelectedText(int index) {
		return list_datas.get(index);
	}
	private class HolderView {
		TextView tv_selector_text;
		ImageView tv_selector_icon;
	}
}
