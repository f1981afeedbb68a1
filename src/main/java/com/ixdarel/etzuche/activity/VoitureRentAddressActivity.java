/*
 * Lets the user pick a vehicle's handover address on a Baidu map and saves it back onto the
 * vehicle. loadDatas reads a Voiture from the intent extras; if it already has coordinates and a
 * location text, the map centres there and that point is reverse-geocoded, and a device location
 * fix is requested as well. A reverse-geocode result, a finished map drag or a keyword city search
 * refills address_datas, the list shared with the adapter, and sets selected_poi. Tapping a list
 * entry writes that entry's address and coordinates into the Voiture and sends it to the server;
 * on success the updated Voiture is returned to the caller with RESULT_OK. center_point, the
 * screen pixel under the centre pin, links the map to the list: map coordinates are read and set
 * through it.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.AddressComponent;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixdarel.etzuche.R;
import com.ixdarel.etzuche.adapter.AddressInfoAdapter;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.KeyBoardUtil;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 交车地址界面，
 * */
public class VoitureRentAddressActivity extends ETBaseActivity implements OnGetGeoCoderResultListener,OnMapStatusChangeListener, OnItemClickListener,OnGetPoiSearchResultListener {

	@BindView(id = R.id.baidu_mapview)
	private MapView map_view;
	@BindView(id = R.id.et_location_info)
	private EditText et_location_info;
	@BindView(id = R.id.iv_location_address, click = true)
	private ImageView iv_location_address;
	@BindView(id = R.id.lv_address_list)
	private ListView lv_addrress_list;
	@BindView(id = R.id.iv_center_position)
	private ImageView iv_center_position;
	@BindView(id = R.id.layout_loading_data)
	private LoadingDataView layout_loading;
	@BindView(click = true, id = R.id.bt_search)
	private Button bt_search;

	private BaiduMap baidu_map;
	/**
	 * Bottom-centre pixel of the centre pin image, filled in once layout has run; it stays (0,0)
	 * until then and stays null when loadDatas finds no extras.
	 */
	private Point center_point = null; // 地图层的中心点位置，
	private LocationClient location_client = null; // 用来进行位置定位
	/**
	 * False when the Voiture already had a saved position, so the first location fix only draws a
	 * marker and neither moves the map nor reverse-geocodes; startLocation sets it back to true.
	 */
	private boolean show_location = true;
	private LatLng center_location = null; // 地图中心点对应的经纬度坐标
	private LatLng location_latLng = null; // 通过定位获取到的坐标，
	private GeoCoder geo_coder = null; // 进行地址解析的
	private AddressInfoAdapter adapter = null;
	/**
	 * The same list instance is handed to AddressInfoAdapter, so it is cleared and refilled in
	 * place and the adapter is then notified instead of being replaced.
	 */
	private List<PoiInfo> address_datas = null; // 搜索到的地址信息，
	private PoiInfo selected_poi = null; // 当前选中的Poi信息，
	private PoiSearch poi_search = null; // 进行Poi地址搜索的

	private LoadingDialog load_dialog = null; // 提示保存数据
	private Voiture voiture;

	/**
	 * On success the updated Voiture is put back into the launching intent under "VOITURE_INFO"
	 * and returned with RESULT_OK; if getIntent returns null the dialog closes but the screen
	 * stays open.
	 */
	private HttpResponseHandler modify_handler = new HttpResponseHandler() {
		@Override
		public void failed(int code, String msg) {
			load_dialog.dismiss();
			toastMessage("保存数据失败");
		}

		@Override
		public void complete(JSONObject data) {
			load_dialog.dismiss();
			Intent intent = getIntent();
			if (intent != null) {
				Bundle datas = new Bundle();
				datas.putSerializable("VOITURE_INFO", voiture);
				intent.putExtras(datas);
				VoitureRentAddressActivity.this.setResult(Activity.RESULT_OK, intent);
				VoitureRentAddressActivity.this.finish();
			}
		}
	};

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_voiture_rentcar_address);
		// Both search objects report to this activity through its listener methods and are
		// released in onDestroy.
		geo_coder = GeoCoder.newInstance();// 地址反向解析
		geo_coder.setOnGetGeoCodeResultListener(this);
		poi_search = PoiSearch.newInstance(); // 初始化Poi地址搜索
		poi_search.setOnGetPoiSearchResultListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void loadDatas() {
		baidu_map = map_view.getMap();
		baidu_map.setOnMapStatusChangeListener(this);
		// Without extras or without a Voiture the map is not set up and location never starts, so
		// location_client stays null.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			voiture = (Voiture) data.getSerializable("VOITURE_INFO");
			center_point = new Point();
			if (voiture != null) {
				// All three are required: latitude, longitude and a non-empty location text;
				// otherwise center_location stays null and the device location fix decides the
				// first centre.
				if (voiture.getLatitude() != null && voiture.getLongitude() != null
						&& voiture.getLocation() != null && !voiture.getLocation().isEmpty()) {
					center_location = new LatLng(voiture.getLatitude(),voiture.getLongitude());
					show_location = false;
					startReverseGeoCode(center_location);
				}
				// With a null location the layout listener only measures the pin and leaves the
				// map where it is.
				initMapView(center_location);
				initLocation();
			}
		}
	}

	@Override
	public void initWidget() {
		setActionBarTitle("交车地址");
		lv_addrress_list.setOnItemClickListener(this);
	}

	@Override
	public void handleMsg(Message msg) {
	}

	private void initMapView(final LatLng location) {
		// The pin's position is known only after layout, so it is read in a global layout
		// listener. The listener removes itself only on a call where center_point already has
		// non-zero x and y, so it runs at least twice, and that last call still recomputes and
		// recentres.
		ViewTreeObserver tree_observer = iv_center_position.getViewTreeObserver();
		tree_observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (center_point.x != 0 && center_point.y != 0) {
					iv_center_position.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				// y is the pin's bottom edge so its tip marks the point, and x is its horizontal
				// centre; for example left 300 and width 60 give x = 330.
				center_point.y = iv_center_position.getBottom();
				center_point.x = iv_center_position.getLeft() + iv_center_position.getWidth() / 2;
				if (location != null) {
					setMapViewCenter(location, center_point);
				}
			}
		});
	}

	// 位置定位，
	private class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every overlay is removed before the location marker is added, so only one location
			// marker is shown.
			baidu_map.clear();
			if (location == null) {
				toastMessage("定位失败");
				if (show_location) {
					layout_loading.setEmptyResultState("定位失败");
				}
			} else {
				toastMessage("定位成功");
				location_latLng = new LatLng(location.getLatitude(), location.getLongitude());
				center_location = location_latLng;
				addMarkerBitmap(location_latLng, R.drawable.location_position);
				String address = location.getCity() + location.getDistrict() + location.getStreet()
						+ location.getStreetNumber();
				if (show_location) {
					setMapViewCenter(location_latLng, center_point);
					startReverseGeoCode(location_latLng);
				}
				System.out.println("定位坐标:("+location.getLatitude()+","+location.getLongitude()+")");
				// The client is stopped after the first successful fix and restarted by
				// startLocation; after a null fix it is left running.
				location_client.stop();
			}
		}
	}

	private void setMapViewCenter(LatLng position, Point point) {
		// Zoom is kept between 14 and one below the maximum: 11 becomes 14, 16 stays 16, and a
		// zoom exactly at the maximum drops by one.
		float zoom = baidu_map.getMapStatus().zoom;
		if (zoom < 14) {
			zoom = 14;
		} else if ((zoom == baidu_map.getMaxZoomLevel())) {
			zoom = baidu_map.getMaxZoomLevel() - 1;
		}
		MapStatus map_status = new MapStatus.Builder().target(position).targetScreen(point).zoom(zoom).build();
		MapStatusUpdate map_status_update = MapStatusUpdateFactory.newMapStatus(map_status);
		baidu_map.setMapStatus(map_status_update);
	}

	// 位置定位需要的监听器，
	private void initLocation() {
		location_client = new LocationClient(getApplicationContext());
		// 设置定位的相关配置
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		option.setTimeOut(1000);
		option.setIsNeedAddress(true);
		option.setProdName("ixdarel");
		location_client.setLocOption(option);
		location_client.registerLocationListener(new LocationListener()); // 注册监听函数
		location_client.start();
	}

	@SuppressLint("NewApi")
	private void doSearch() {
		String search_key = et_location_info.getText().toString();
		// An empty key only shows a prompt and starts no search.
		if (search_key != null && !search_key.equals("")) {
			String city = "长沙"; // 填写默认的城市信息，
			// The city comes from the selected POI when it has one, otherwise from a hard-coded
			// default; only the first page of at most 20 results is requested.
			if (selected_poi != null && selected_poi.city != null && !selected_poi.city.isEmpty()) {
				city = selected_poi.city;
			}
			poi_search.searchInCity(new PoiCitySearchOption().city(city).keyword(search_key).pageNum(0)
					.pageCapacity(20));
			layout_loading.setVisibility(View.VISIBLE);
			layout_loading.setLoadingState("正在搜索地址");
		} else {
			toastMessage("请输入您交车的地方");
		}
	}

	private void doNearSearch(LatLng latlng) {
		PoiNearbySearchOption poi_option = new PoiNearbySearchOption();
		poi_option.location(latlng);
		poi_option.keyword("公司");
		poi_option.pageNum(0);
		poi_option.pageCapacity(20);
		poi_option.radius(1000);
		poi_option.sortType(PoiSortType.distance_from_near_to_far);
		poi_search.searchNearby(poi_option); // 搜索附近的位置信息
	}

	// 触发定位事件，显示定位图标，并且定位到当前位置，
	private void startLocation() {
		location_client.start();
		layout_loading.setVisibility(View.VISIBLE);
		layout_loading.setLoadingState("正在定位中...");
		show_location = true;
	}

	private void startReverseGeoCode(LatLng latlng) {
		geo_coder.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
	}

	private void addMarkerBitmap(LatLng position, int res) {
		BitmapDescriptor car_bitmap = BitmapDescriptorFactory.fromResource(res);
		OverlayOptions car_options = new MarkerOptions().position(position).icon(car_bitmap).zIndex(9).draggable(true);
		baidu_map.addOverlay(car_options);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Any error code or a null result leaves the list unchanged and shows the empty state.
		if (result != null && result.error == ERRORNO.NO_ERROR) {
			layout_loading.setSuccessState();
			if (address_datas == null) {
				address_datas = new ArrayList<PoiInfo>();
			} else if (address_datas.size() > 0) {
				address_datas.clear();
			}
			AddressComponent component = result.getAddressDetail();
			System.out.println("当前地址:"+component.district+component.street+component.streetNumber+result.getBusinessCircle());
			// The returned POIs are copied into address_datas in order of distance from the
			// geocoded point; getNearPois empties the returned list as it goes.
			getNearPois(result.getLocation(), address_datas, result.getPoiList());
			// When the geocoder gives no nearby POIs, a single entry is built from the address
			// components so the list always has at least one item. An existing selected_poi object
			// is reused and its fields are overwritten.
			if (address_datas.size() == 0) {
				if (selected_poi == null) {
					selected_poi = new PoiInfo();
				}
				AddressComponent address = result.getAddressDetail();
				selected_poi.city = address.city;
				selected_poi.location = result.getLocation();
				selected_poi.address = address.city + address.district;
				selected_poi.name = address.city + address.district + address.street + address.streetNumber;
				address_datas.add(selected_poi);
			}
			// The first entry is the nearest one and becomes the default selection.
			selected_poi = address_datas.get(0);
			if (adapter == null) {
				adapter = new AddressInfoAdapter(this, address_datas);
				lv_addrress_list.setAdapter(adapter);
			} else {
				adapter.setSelected_item(0);
				adapter.notifyDataSetChanged();
			}
		} else {
			toastMessage("没有解析到该地址");
			layout_loading.setEmptyResultState("没有解析到该地址");
		}
	}

	// 复制poi的值，
	private void getPois(List<PoiInfo> pois, List<PoiInfo> list) {
		if (pois == null || list == null) {
			return;
		} else {
			if (pois.size() > 0) {
				pois.clear();
			}
			int size = list.size();
			for (int i = 0; i < size; i++) {
				System.out.println("附近的poi名称:"+list.get(i).name);
				pois.add(list.get(i));
			}
		}
	}

	// 根据地址位置信息，获取附近pois
	private void getNearPois(LatLng latlng, List<PoiInfo> result_pois, List<PoiInfo> pois) {
		// Selection sort by distance: each pass finds the nearest remaining POI, appends it and
		// removes it from the source. For distances 300, 120 and 500 m the result is 120, 300, 500
		// and the source ends empty. Ties keep the earlier POI because the comparison is strict,
		// and the cost is quadratic in the list size.
		if (latlng == null || pois == null || result_pois == null) {
			return;
		} else {
			if (result_pois.size() > 0) {
				result_pois.clear();
			}
			int size = pois.size();
			while (size > 0) {
				int near_index = 0;
				double min_distance = 0;
				min_distance = DistanceUtil.getDistance(latlng, pois.get(near_index).location);
				for (int i = 1; i < size; i++) {
					double temp_distance = DistanceUtil.getDistance(latlng, pois.get(i).location);
					if (min_distance > temp_distance) {
						min_distance = temp_distance;
						near_index = i;
					}
				}
				result_pois.add(pois.get(near_index));
				pois.remove(near_index);
				size = pois.size();
			}

		}
	}

	@Override
	public void onMapStatusChange(MapStatus status) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		// The point under the pin becomes the new centre only the first time or after it moves
		// more than 1000 m from the last geocoded centre. An 800 m drag changes nothing and does
		// not update center_location, so a further 300 m drag in the same direction (1100 m in
		// all) triggers a refresh.
		LatLng latlng = baidu_map.getProjection().fromScreenLocation(center_point);
		boolean isLoad = false;
		if (center_location == null) {
			center_location = latlng;
			isLoad = true;
		} else {
			if (DistanceUtil.getDistance(center_location, latlng) > 1000) {
				center_location = latlng;
				isLoad = true;
			}
		}
		if (isLoad) {
			startReverseGeoCode(center_location);
			layout_loading.setVisibility(View.VISIBLE);
			layout_loading.setLoadingState("正在解析地址");
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch (view.getId()) {
		case R.id.bt_search:
			KeyBoardUtil.closeKeybord(et_location_info, this);
			doSearch();
			break;
		// Both view ids start a new location fix.
		case R.id.iv_location_address:
		case R.id.tv_location_address:
			startLocation();
			break;
		}
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent data) {
		super.handleLoginRequest(resultCode, data);
		// Any login result other than OK sends the user to the main screen.
		if (resultCode != Activity.RESULT_OK) {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes address_datas directly because it is the adapter's own list; a tap
		// saves at once, with no separate confirm step.
		selected_poi = address_datas.get(position);
		setMapViewCenter(selected_poi.location, center_point);
		adapter.setSelected_item(position);
		adapter.notifyDataSetChanged();
		saveRentalAddress();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		System.out.println("检索结果:"+result);
		if (result != null && result.error == ERRORNO.NO_ERROR) {
			System.out.println(result.getTotalPoiNum());
			List<PoiInfo> list = result.getAllPoi();
			if (list == null) {
				layout_loading.setEmptyResultState("没有检索到该地址");
			} else if (list.size() > 0) {
				layout_loading.setSuccessState();
				if (address_datas == null) {
					address_datas = new ArrayList<PoiInfo>();
				} else if (address_datas.size() > 0) {
					address_datas.clear();
				}
				// Search results replace the nearby list, and the first hit is selected and
				// centred under the pin.
				getPois(address_datas, list);
				if (adapter == null) {
					adapter = new AddressInfoAdapter(this, address_datas);
					lv_addrress_list.setAdapter(adapter);
				} else {
					adapter.setSelected_item(0);
					adapter.notifyDataSetChanged();
				}
				selected_poi = address_datas.get(0);
				setMapViewCenter(selected_poi.location, center_point);
			} else {
				layout_loading.setEmptyResultState("没有检索到该地址");
			}
		} else {
			layout_loading.setEmptyResultState("检索失败");
		}
	}

	@SuppressLint("NewApi")
	protected void saveRentalAddress() {
		// super.next() runs before the null check, so it runs even when nothing is selected and
		// the screen just finishes.
		super.next();
		if (selected_poi == null) { // 说明没有选中地址，数据不会重新更新
			finish();
		} else {
			if (load_dialog == null) {
				load_dialog = new LoadingDialog(this);
				load_dialog.setDialogTip("正在保存数据...");
			}
			if (!load_dialog.isShowing()) {
				load_dialog.show();
			}
			// The action bar's right view stays disabled while the save request is in flight.
			setViewEnable(R.id.layout_actionbar_right, false);
			// The location text avoids repeats: an empty name uses the address, an address
			// containing the name uses the address, a name containing the address uses the name,
			// and otherwise the two are joined with no separator, e.g. "X Road" and "Y Tower" give
			// "X RoadY Tower".
			if (selected_poi.name == null || selected_poi.name.isEmpty()) {
				voiture.setLocation(selected_poi.address);
			} else {
				if (selected_poi.address.contains(selected_poi.name)) {
					voiture.setLocation(selected_poi.address);
				} else {
					if (selected_poi.name.contains(selected_poi.address)) {
						voiture.setLocation(selected_poi.name);
					} else {
						voiture.setLocation(selected_poi.address+selected_poi.name);
					}
				}
			}
			voiture.setLatitude(selected_poi.location.latitude);
			voiture.setLongitude(selected_poi.location.longitude);
			// The whole Voiture, with its new location and coordinates, is converted with fastjson
			// and sent; the reply is handled by modify_handler.
			JSONObject paramObj = (JSONObject) JSONObject.toJSON(voiture);
			httpDataProvider.modifyVoiture(paramObj, modify_handler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This releases the search, the geocoder, the map view and the location client together
		// with the activity.
		poi_search.destroy();
		geo_coder.destroy();
		map_view.onDestroy();
		// location_client is null when loadDatas never reached initLocation.
		if (location_client != null)
			location_client.stop();
	}
}
