/*
 * A full-screen dimmed popup that lists sort options from a string-array resource through a
 * selector adapter, which is also given the label 综合排序. The host attaches an item click listener,
 * then reads or marks the chosen text through the adapter. A touch released below the list's
 * bottom edge closes the popup.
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

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.adapter.SelectorItemAdapter;
import com.ixdarel.etzuche.widget.CustomListView;

import java.util.Arrays;
import java.util.List;

public class SearchCarAllSortPopupWindow extends PopupWindow {

	private Context context = null;
	private CustomListView lv_all_sort;
	private List<String> datas = null;
	private SelectorItemAdapter adapter = null;

	@SuppressWarnings("deprecation")
	public SearchCarAllSortPopupWindow(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.popup_search_allsort, null);
		lv_all_sort = (CustomListView) view
				.findViewById(R.id.lv_all_sort);

		loadDatas();

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		setFocusable(false);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);

		// Every touch that reaches the root view is consumed. Only an ACTION_UP lower than the
		// list's bottom closes the window: with the list ending at 600 px, a release at y 750
		// dismisses it and one at 500 does not.
		view.setOnTouchListener(new View.OnTouchListener() { // 触摸事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.lv_all_sort)
						.getBottom();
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
		String[] dataArrays = context.getResources().getStringArray(
				R.array.search_car_allsort);
		// Arrays.asList returns a fixed-size list backed by the array, so the adapter's items
		// cannot be added or removed.
		datas = Arrays.asList(dataArrays);
		adapter = new SelectorItemAdapter(context, "综合排序", datas);
		lv_all_sort.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		lv_all_sort.setOnItemClickListener(listener);
	}
	
	/**
	 * Delegates to the adapter. The position normally comes from the item listener the host
	 * attached.
	 */
	public String getSelectedText(int position){
		return adapter.getSelectedText(position);
	}
	
	public void setSelectedText(String selected_text){
		adapter.setSelectedText(selected_text);
	}
}
