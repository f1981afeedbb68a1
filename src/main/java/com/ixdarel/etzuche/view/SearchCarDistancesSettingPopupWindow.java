/*
 * A full-screen dimmed popup that offers search distances from a string-array resource, with the
 * label 全城 handed to the adapter along with the items. The host attaches an item listener to the
 * distance list, then reads or marks the selected text through the adapter. Releasing a touch
 * below the layout_content container closes the popup.
 */
package com.ixdarel.etzuche.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.adapter.SelectorItemAdapter;
import com.ixdarel.etzuche.widget.CustomListView;

import java.util.Arrays;
import java.util.List;

public class SearchCarDistancesSettingPopupWindow extends PopupWindow {

	private Context context = null;
	private TextView tv_address_item;
	private CustomListView lv_address_distances;
	private List<String> datas;
	private SelectorItemAdapter adapter = null;

	@SuppressWarnings("deprecation")
	public SearchCarDistancesSettingPopupWindow(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.popup_search_address, null);
		tv_address_item = (TextView) view
				.findViewById(R.id.tv_item_address_near);
		lv_address_distances = (CustomListView) view
				.findViewById(R.id.lv_address_distances);
		loadDatas();

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// Not focusable, so the popup does not take key events or the soft keyboard from the
		// window beneath it.
		setFocusable(false);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);
		view.setOnTouchListener(new View.OnTouchListener() { // 触摸事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dismissal is measured against the bottom of the whole content container, not
				// just the list. With the container ending at 800 px, a release at y 820 closes
				// the popup and one at y 780 does not.
				int height = view.findViewById(R.id.layout_content).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	private void loadDatas() {
		
		String[] dataArray = context.getResources().getStringArray(
				R.array.search_car_distances);
		// A fixed-size list backed by the resource array. Its order is the order of the rows the
		// listener reports positions for.
		datas = Arrays.asList(dataArray);
		
		adapter = new SelectorItemAdapter(context, "全城", datas);
		lv_address_distances.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		lv_address_distances.setOnItemClickListener(listener);
	}
	
	/**
	 * Delegates to the adapter. The position comes from the item listener the host set.
	 */
	public String getSelectedText(int position){
		return adapter.getSelectedText(position);
	}
	
	public void setSelectedText(String selected_text){
		adapter.setSelectedText(selected_text);
	}
}
