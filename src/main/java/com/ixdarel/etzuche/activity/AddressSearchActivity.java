/*
 * Address picker: each edit to the input box requests Baidu map suggestions, which fill the list
 * as key, city and district strings. Tapping an entry builds a full address and geocodes it. On
 * success the screen returns the address, city, latitude and longitude to the caller with
 * RESULT_OK. The params bundle is shared through these steps: it starts as the incoming extras,
 * which may give an initial address and city, gets address and city on a tap, and gets the
 * coordinates when the geocode reply arrives.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ixdarel.etzuche.uiutil.BindView;

import java.util.ArrayList;

/**
 * 地点搜索界面
 */
public class AddressSearchActivity extends ETBaseActivity implements OnGetGeoCoderResultListener, OnGetSuggestionResultListener, AdapterView.OnItemClickListener {
	@BindView(id = R.id.et_address_info)
	private EditText et_address_info;
	@BindView(id = R.id.lv_address_list)
	private ListView lv_address_list;
	@BindView(id = R.id.iv_clear_text, click = true)
	private ImageView iv_clear_text;
	
	private ArrayAdapter<String> adapter = null;
	/**
	 * Backing list of the adapter; each item is key, city and district joined by single spaces,
	 * and onItemClick reads the parts back by position.
	 */
	private ArrayList<String> address_info;
	
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * Incoming extras, later reused as the result bundle; stays null when the screen was opened
	 * without extras until onItemClick creates it.
	 */
	private Bundle params = null;
	private GeoCoder mSearch = null;
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_address_search);
	}

	@Override
	public void loadDatas() {
		params = getIntent().getExtras();
		
		// 输入框展示当前地址
		if(params != null) {
			String address = params.getString("address");
			et_address_info.setText(address);
			// Puts the cursor after the prefilled address so typing continues at its end.
			et_address_info.setSelection(address.length());
			
			// Passes the caller's city to the action bar's right item.
			setActionBarRight(true, R.drawable.bg_top_save, params.getString("city"));
		}
	}

	@Override
	public void initWidget() {
		setActionBarTitle("地址搜索");
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		
		address_info = new ArrayList<String>();;
		adapter = new ArrayAdapter<String>(this, R.layout.text_item, address_info);
		lv_address_list.setAdapter(adapter);
		lv_address_list.setOnItemClickListener(this);
		
		et_address_info.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Each non-empty edit sends a suggestion request limited to the city, if extras gave
				// one. Results arrive later in onGetSuggestionResult.
				if(cs.toString() != null && cs.length() > 0) {
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(cs.toString()).city(params == null ? null : params.getString("city")));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// onTextChanged sends no request for empty text, so the old suggestions are
				// cleared here once the box is emptied, for example by clearText.
				if((arg0.toString() == null || arg0.toString().length() <= 0) && address_info.size() > 0) {
					address_info.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch(view.getId()) {
		case R.id.iv_clear_text:
			clearText();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		String[] addressArray = address_info.get(index).split(" ");
		String address = null;
		
		// Builds a full address from the key, city and district parts. Example with city "Metro"
		// and district "North": key "MetroStation" contains the city and is used as is; key
		// "NorthPark" contains only the district and becomes "MetroNorthPark"; key "Lake" contains
		// neither and becomes "MetroNorthLake", city then district then key.
		if(addressArray[0].contains(addressArray[1]) || addressArray[0].contains(addressArray[2])) {
			if(addressArray[0].contains(addressArray[1])) {			// 地址信息中是否包含城市信息
				address = addressArray[0];
			} else if(addressArray[0].contains(addressArray[2])) {	// 地址信息中是否包含大区信息
				address = addressArray[1] + addressArray[0];
			}
		} else {
			address = addressArray[1] + addressArray[2] + addressArray[0];
		}
		
		// The result bundle must exist before the geocode reply, since onGetGeoCodeResult writes
		// into params.
		if(params == null) {
			params = new Bundle();
		}
		
		params.putString("address", address);
		params.putString("city", addressArray[1]);
		
		// The reply arrives later in onGetGeoCodeResult; the city narrows the lookup.
		mSearch.geocode((new GeoCodeOption()).city(addressArray[1]).address(address));
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		// A reply without suggestions leaves the current list as it is.
		if (result == null || result.getAllSuggestions() == null) {
			return;
		}
		
		if(address_info.size() > 0) {
			address_info.clear();
		}
		
		// 过滤出地址信息
		for(SuggestionResult.SuggestionInfo info: result.getAllSuggestions()) {
			// Entries missing a key, city or district are dropped, so every list item has all
			// three parts.
			if(info.key != null && info.city != null && !info.city.isEmpty() && info.district != null && !info.district.isEmpty()) {
				address_info.add(info.key + " " + info.city + " " + info.district);
				System.out.println("key:" + info.key);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On failure the screen stays open so the user can pick another entry.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			toastMessage("抱歉，未能找到结果");
			
		} else {							// 返回正确结果对象
			Intent intent = getIntent();
			
			params.putDouble("latitude", result.getLocation().latitude);
			params.putDouble("longitude", result.getLocation().longitude);
			
			// The caller gets address, city, latitude and longitude, plus whatever the incoming
			// extras held.
			intent.putExtras(params);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
	}
	
	/**
	 * @Description 清除输入框并重新获取焦点
	 */
	public void clearText() {
		// Setting empty text fires afterTextChanged, which also empties the suggestion list.
		et_address_info.setText("");
		et_address_info.requestFocus();
	}
}
