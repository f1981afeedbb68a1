/*
 * Lets the user choose one value in each of three option grids, loaded from the car_brand,
 * car_prices and car_type string arrays, and copies each choice into the matching text view. Each
 * adapter starts with that text view's current text as its selected item. Each click handler then
 * updates its adapter and its text view together, so the two stay in step.
 */
package com.ixdarel.etzuche.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdarel.etzuche.adapter.CarSearchItemAdapter;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.widget.CustomGridView;

import java.util.Arrays;
import java.util.List;

public class CarSearchActivity extends ETBaseActivity{

	@BindView(id = R.id.tv_search_car_pinpei)
	private TextView tv_search_car_pinpei;
	
	@BindView(id = R.id.tv_search_car_prices)
	private TextView tv_search_car_prices;
	
	@BindView(id = R.id.tv_search_car_type)
	private TextView tv_search_car_type;
	
	@BindView(id = R.id.gv_car_pinpei_list)
	private CustomGridView gv_car_pinpei_list;
	
	@BindView(id = R.id.gv_car_prices_list)
	private CustomGridView gv_car_prices_list;
	
	@BindView(id = R.id.gv_car_type_list)
	private CustomGridView gv_car_type_list;
	
	/**
	 * Each adapter keeps the currently selected string, and the click handlers compare against it.
	 */
	private CarSearchItemAdapter adapter_pinpei;
	
	private CarSearchItemAdapter adapter_prices;
	
	private CarSearchItemAdapter adapter_types;
	
	/**
	 * Fixed-size lists backed by the resource arrays; the index from a grid click maps straight
	 * into them.
	 */
	private List<String> datas_pinpei;
	
	private List<String> datas_prices;
	
	private List<String> datas_types;
	
	/** 
	 * overriding
	 * 加载布局文件
	 */
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_car_search);
	}

	/** 
	 * overriding
	 * 加载填充数据
	 */
	@Override
	public void loadDatas() {
		
	}

	/** 
	 * overriding
	 * 初始化界面控件
	 */
	@Override
	public void initWidget() {
		setActionBarTitle("搜索");
		
		String[] pinpeis = getResources().getStringArray(R.array.car_brand);
		datas_pinpei = Arrays.asList(pinpeis);
		
		String[] prices = getResources().getStringArray(R.array.car_prices);
		datas_prices = Arrays.asList(prices);
		
		String[] types = getResources().getStringArray(R.array.car_type);
		datas_types = Arrays.asList(types);
		
		// The header text from the layout serves as each adapter's first selection.
		adapter_pinpei = new CarSearchItemAdapter(this, datas_pinpei, tv_search_car_pinpei.getText().toString());
		adapter_prices = new CarSearchItemAdapter(this, datas_prices, tv_search_car_prices.getText().toString());
		adapter_types = new CarSearchItemAdapter(this, datas_types, tv_search_car_type.getText().toString());
		gv_car_pinpei_list.setAdapter(adapter_pinpei);
		gv_car_prices_list.setAdapter(adapter_prices);
		gv_car_type_list.setAdapter(adapter_types);
		
		gv_car_pinpei_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				String text = datas_pinpei.get(index);
				// Clicking the option that is already selected changes nothing; otherwise the
				// adapter's selection and the header text change together.
				if(!text.equals(adapter_pinpei.getSelectedItem())){
					adapter_pinpei.setSelectedItem(text);
					tv_search_car_pinpei.setText(text);
				}
			}
			
		});
		// Color 0 is fully transparent, so the grid shows no default press highlight.
		gv_car_pinpei_list.setSelector(new ColorDrawable(0));
		
		gv_car_prices_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				String text = datas_prices.get(index);
				if(!text.equals(adapter_prices.getSelectedItem())){
					adapter_prices.setSelectedItem(text);
					tv_search_car_prices.setText(text);
				}
			}
			
		});
		gv_car_prices_list.setSelector(new ColorDrawable(0));
		
		gv_car_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				String text = datas_types.get(index);
				if(!text.equals(adapter_types.getSelectedItem())){
					adapter_types.setSelectedItem(text);
					tv_search_car_type.setText(text);
				}
			}
			
		});
		gv_car_type_list.setSelector(new ColorDrawable(0));
	}

	/** 
	 * overriding
	 * 业务请求结果消息处理
	 */
	@Override
	public void handleMsg(Message msg) {
		
	}

}
