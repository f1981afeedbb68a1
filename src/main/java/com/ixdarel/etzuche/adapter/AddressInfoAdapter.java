/*
 * Fills address list rows from a list of map POI results, showing each entry's name and address
 * and marking the row whose index equals the selected index. The caller owns both the list and the
 * selected index, and getView reads them on every call. Row views are recycled through a holder
 * stored in each view's tag.
 */
package com.ixdarel.etzuche.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.ixdarel.etzuche.activity.R;

import java.util.List;

/**
 * @describe 显示地址列表的Adapter
 *
 */
public class AddressInfoAdapter extends BaseAdapter {
	private Context context = null;
	private List<PoiInfo> address_info = null;
	private LayoutInflater inflater = null;
	/**
	 * Index of the marked row; because it starts at 0, the first row is marked until the caller
	 * sets another index.
	 */
	private int selected_item = 0;

	public AddressInfoAdapter(Context context, List<PoiInfo> address) {
		this.context = context;
		address_info = address;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return address_info.size();
	}

	@Override
	public Object getItem(int position) {
		return address_info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int getSelected_item() {
		return selected_item;
	}

	/**
	 * Only stores the index and does not call notifyDataSetChanged, so the caller must refresh the
	 * list to move the mark.
	 */
	public void setSelected_item(int selected_item) {
		this.selected_item = selected_item;
	}

	@SuppressLint("NewApi")
	@TargetApi(17)
	@Override
	public View getView(int index, View conView, ViewGroup parent) {

		HolderView holderView;
		if (conView == null) {
			holderView = new HolderView();

			conView = inflater.inflate(R.layout.layout_address_item, parent,
					false);
			holderView.tv_address_name = (TextView) conView
					.findViewById(R.id.tv_address_name);
			holderView.tv_address_info = (TextView) conView
					.findViewById(R.id.tv_address_info);
			holderView.iv_address_selected = (ImageView) conView
					.findViewById(R.id.iv_selected_mark);
			conView.setTag(holderView);
		} else {
			holderView = (HolderView) conView.getTag();
		}
		PoiInfo temp = address_info.get(index);
		if (temp != null) {

			// An entry without a name shows its address in the name field and clears the detail
			// field, which could otherwise keep text from a recycled row.
			if (temp.name != null && !temp.name.equals("")) {
				holderView.tv_address_name.setText(temp.name);
				holderView.tv_address_info.setText(temp.address);
			} else {
				holderView.tv_address_name.setText(temp.address);
				holderView.tv_address_info.setText("");
			}
			if (index == this.selected_item) {
				holderView.iv_address_selected
						.setImageResource(R.drawable.ok_icon_bg);
			} else {
				// Clearing the image is needed because a recycled row may still carry the mark
				// from another position.
				holderView.iv_address_selected.setImageDrawable(null);
			}
		}
		return conView;
	}

	class HolderView {
		TextView tv_address_name;
		TextView tv_address_info;
		ImageView iv_address_selected;
	}

}
