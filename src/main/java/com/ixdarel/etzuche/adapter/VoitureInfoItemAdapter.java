/*
 * Shows a list of strings, one TextView per row, each row on a white background.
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

public class VoitureInfoItemAdapter extends BaseAdapter {

	private Context context;
	private List<String> datas;
	private LayoutInflater inflater;
	public VoitureInfoItemAdapter(Context context,List<String> datas) {
		this.context = context;
		this.datas = datas;
		this.inflater = LayoutInflater.from(context);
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HelperView helper_view = null;
		if (view == null) {
			helper_view = new HelperView();
			// Inflated without a parent, so layout params from the row's root element are not
			// applied.
			view = inflater.inflate(R.layout.layout_voiture_info_item, null);
			helper_view.tv_text = (TextView)view.findViewById(R.id.layout_text);
			view.setTag(helper_view);
		}else{
			helper_view = (HelperView) view.getTag();
		}

		if (datas != null) {
			helper_view.tv_text.setText(datas.get(position));
		}
		
			// The background is reset on every bind, so each row, whether new or reused, is white.
			view.setBackgroundResource(R.color.white);
		return view;
	}
	
	/**
	 * Holds the row's text view as the view tag so a reused row skips findViewById.
	 */
	private class HelperView{
		public TextView tv_text;
	}
}
