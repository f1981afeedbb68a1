/*
 * A full-screen dimmed popup for choosing a price filter in two tabs: preset ranges in a list, or
 * a custom minimum and maximum typed into two fields and confirmed with a button. Switching tabs
 * swaps the visible panel, the tab backgrounds and the focusability, then calls update.
 * getSelectedText and getCustomPricesRange both store the chosen bounds in min_prices and
 * max_prices. The host reads those bounds through getMinPrices and getMaxPrices, so one of the two
 * must run first.
 */
package com.ixdarel.etzuche.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.adapter.SelectorItemAdapter;
import com.ixdarel.etzuche.uiutil.ToastUtils;
import com.ixdarel.etzuche.widget.CustomListView;

import java.util.Arrays;
import java.util.List;

public class SearchCarPricesSettingPopupWindow extends PopupWindow implements
		View.OnClickListener {

	private Context context = null;
	private TextView tv_item_prices_range;
	private TextView tv_item_custom_prices;
	private LinearLayout layout_custom_prices;
	private CustomListView lv_prices_ranges;
	private EditText ed_search_start_prices;
	private EditText ed_search_end_prices;
	private Button bt_ok;
	private List<String> datas;
	private SelectorItemAdapter adapter = null;
	/**
	 * Bounds of the last choice. Both start at 0, and position 0 of the preset list sets both to
	 * -1.
	 */
	private int min_prices = 0;
	private int max_prices = 0;

	@SuppressWarnings("deprecation")
	public SearchCarPricesSettingPopupWindow(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater
				.inflate(R.layout.popup_search_prices, null);
		tv_item_prices_range = (TextView) view
				.findViewById(R.id.tv_item_prices_range);
		tv_item_custom_prices = (TextView) view
				.findViewById(R.id.tv_item_custom_prices);
		layout_custom_prices = (LinearLayout) view
				.findViewById(R.id.layout_custom_prices);
		lv_prices_ranges = (CustomListView) view
				.findViewById(R.id.lv_prices_ranges);
		ed_search_start_prices = (EditText) view
				.findViewById(R.id.ed_search_start_prices);
		ed_search_end_prices = (EditText) view
				.findViewById(R.id.ed_search_end_prices);
		
		bt_ok = (Button) view
				.findViewById(R.id.bt_ok);
		loadDatas();

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		setFocusable(false);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);
		view.setOnTouchListener(new View.OnTouchListener() { // 触摸事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
		String[] dataArrays = context.getResources().getStringArray(
				R.array.search_car_prices);
		datas = Arrays.asList(dataArrays);
		adapter = new SelectorItemAdapter(context, "全部", datas);
		lv_prices_ranges.setAdapter(adapter);
		tv_item_prices_range.setOnClickListener(this);
		tv_item_custom_prices.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	private void setPricesSelectedItem(int res) {
		if (res == R.id.tv_item_prices_range) {
			tv_item_prices_range.setBackgroundResource(R.color.white);
			tv_item_custom_prices.setBackgroundResource(R.color.gray);
			layout_custom_prices.setVisibility(View.GONE);
			lv_prices_ranges.setVisibility(View.VISIBLE);
			setFocusable(false);
		} else if (res == R.id.tv_item_custom_prices) {
			tv_item_prices_range.setBackgroundResource(R.color.gray);
			tv_item_custom_prices.setBackgroundResource(R.color.white);
			layout_custom_prices.setVisibility(View.VISIBLE);
			lv_prices_ranges.setVisibility(View.GONE);
			// Only the custom price fields need the keyboard, so only this tab takes focus.
			setFocusable(true);
		}
		// update() applies the new focusability to a popup that is already showing. Without it,
		// the change would only take effect the next time the popup is shown.
		update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_item_prices_range:
		case R.id.tv_item_custom_prices:
			setPricesSelectedItem(v.getId());
			break;
		}
	}
	
	public void setSelectedText(String selected_text){
		adapter.setSelectedText(selected_text);
	}

	public String getSelectedText(int position){
		// Positions 0 to 4 map to fixed bounds; for example, position 3 sets 201 and 500. Any
		// other position leaves the previous bounds unchanged but still returns the adapter's
		// text.
		switch (position) {
		case 0:
			min_prices = -1;
			max_prices = -1;
			break;
		case 1:
			min_prices = 0;
			max_prices = 100;
			break;
		case 2:
			min_prices = 100;
			max_prices = 200;
			break;
		case 3:
			min_prices = 201;
			max_prices = 500;
			break;
		case 4:
			min_prices = 501;
			max_prices = 1000;
			break;
		}
		return adapter.getSelectedText(position);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		lv_prices_ranges.setOnItemClickListener(listener);
	}
	
	/**
	 * Attaches the listener to the confirm button only, not to the popup itself.
	 */
	public void setOnClickListener(View.OnClickListener listener){
		bt_ok.setOnClickListener(listener);
	}
	
	@SuppressLint("NewApi")
	public String getCustomPricesRange(){
		String result_text = null;
		String min_text = ed_search_start_prices.getText().toString();
		String max_text = ed_search_end_prices.getText().toString();
		// An empty field counts as 0, so one filled field still gives a range. For example, min
		// 150 with max empty becomes 150 and 0, is swapped below, and yields 0-150元.
		if(min_text == null || min_text.isEmpty()){
			min_text = "0";
		}
		if(max_text == null || max_text.isEmpty()){
			max_text = "0";
		}
		// Both fields empty, or both exactly "0", shows a toast and returns null without touching
		// the stored bounds.
		if(min_text.equals(max_text) && min_text.equals("0")){
			ToastUtils.ToastMessage(context, "请输入价格区间");
		}else{
			int start_prices = 0;
			int end_prices = 0;
			try{
				 start_prices = Integer.parseInt(min_text);
				 end_prices = Integer.parseInt(max_text);
			}catch(Exception e){
				
				return result_text;
			}
			// Reversed input is swapped so the smaller number is always the minimum. For example,
			// 300 and 100 store 100 and 300 and return 100-300元.
			if(start_prices <= end_prices){
				min_prices = start_prices;
				max_prices = end_prices;
				result_text = start_prices + "-" + end_prices + "元";
			}else{
				min_prices = end_prices;
				max_prices = start_prices;
				result_text = end_prices + "-" + start_prices + "元";
			}
		}
		return result_text;
	}
	
	/**
	 * Empties both fields but leaves min_prices and max_prices as last set.
	 */
	public void clearCustomPricesRange(){
		ed_search_start_prices.setText("");
		ed_search_end_prices.setText("");
	}

	public int getMinPrices() {
		return min_prices;
	}

	public int getMaxPrices() {
		return max_prices;
	}
}
