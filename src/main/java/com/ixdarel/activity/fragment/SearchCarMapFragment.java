/*
 * Shows rental cars on a Baidu map around a chosen point and lets the user open a car's details.
 * An outside caller supplies a search-conditions Bundle through setSearchConditions or
 * refreshDatas. The first refreshDatas call also starts device location and measures the on-screen
 * pin, and the location callback writes coordinates and city back into that Bundle. Reverse
 * geocoding keeps the address button current, and moving the map 1000 m or more from the last
 * fetched center triggers a new fetch. Marker clicks open an info window, and the address button
 * round-trips through a search activity back into refreshDatas.
 */
package com.ixdarel.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixdarel.etzuche.activity.AddressSearchActivity;
import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.VoitureInfoActivity;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.utils.FloatNumberUtil;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself in loadDatas as the geocoder, map-status and marker-click listener, so those
 * callbacks all share the fields below.
 */
public class SearchCarMapFragment extends ETBaseFragment implements OnGetGeoCoderResultListener,BaiduMap.OnMapStatusChangeListener,BaiduMap.OnMarkerClickListener{

	@BindView(click=true,id=R.id.bt_search_car_address)
	private Button bt_search_car_address=null;  		//车辆搜索地址

	@BindView(id=R.id.baidu_mapview)
	private MapView map_view=null;

	@BindView(click=true,id=R.id.iv_location)
	private ImageView  iv_location=null;				//重新定位图片

	@BindView(id=R.id.iv_center_position)
	private ImageView iv_center_position=null;					//对准坐标

	private LocationClient location_client=null;

	private GeoCoder geo_coder=null;

	/**
	 * Created on the first successful fetch and reused afterwards; getVoituresByJson clears and
	 * refills it each time.
	 */
	private List<Voiture> voitures=null;

	/**
	 * The device fix, or the default coordinates when location fails; showVoituresOnMap redraws
	 * its marker after clearing the map.
	 */
	private LatLng location_position=null;				//定位坐标点

	private LatLng center_position=null;				//当前地图中心坐标

	private BaiduMap baidu_map=null;

	private LoadingDialog load_dialog=null;

	/**
	 * Screen pixel at the tip of the center pin; used as the map's target screen point and to
	 * convert the pin back to a coordinate after a drag.
	 */
	private Point icon_point=null;

	/**
	 * Holds the keys latitude, longitude, city and address; location, drag and marker callbacks
	 * write into it without a null check, so it must be set first.
	 */
	private Bundle search_conditions=null;				//搜索车辆条件

	/**
	 * refreshDatas sets this false before the first location because it has already fetched;
	 * startLocation sets it true so a manual relocation refetches.
	 */
	private boolean isloaddata=true;					//定位结束后是否需要获取该位置数据

	private boolean isCreate=false;						//标示是否是第一次启动

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_search_car_map,container,false);
		return view;
	}

	/**
	 * 初始化定位服务
	 */
	private void initLocation(){
		// The application context is used so the client does not hold the activity.
		location_client=new LocationClient(getActivity().getApplicationContext());
		LocationClientOption option = new LocationClientOption();  
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式  
		option.setOpenGps(true);//打开gps  
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度  
		// Fixes would repeat every second, but the callback stops the client after the first one.
		option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms  
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setTimeOut(1000);//设置定位超过时间
		option.setProdName("ixdarel");//设置产品活动名称
		location_client.setLocOption(option);//使用设置  
		location_client.registerLocationListener(new LocationListener());
		location_client.start();
		// refreshDatas calls showLoadDialog before reaching here, so the dialog already exists.
		load_dialog.setDialogTip("正在定位...");
		load_dialog.show();
	}

	@Override
	@SuppressLint("ResourceAsColor")
	protected void loadDatas() {
		super.loadDatas();
		// baidu_map and geo_coder are dereferenced by every later map method, so this setup must
		// run before refreshDatas.
		geo_coder=GeoCoder.newInstance();
		geo_coder.setOnGetGeoCodeResultListener(this);
		icon_point=new Point();
		baidu_map=map_view.getMap();
		baidu_map.setOnMapStatusChangeListener(this);
		baidu_map.setOnMarkerClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 *初始化地图中心点
	 */
	private  void initMapViewCenter(LatLng position) {
		if(position==null){
			center_position=new LatLng(MarkUtils.DEFAULT_LATITUDE,MarkUtils.DEFAULT_LONGITUDE);
		}else{
			center_position=position;
		}
		//得到地图中心点位置
		ViewTreeObserver vto2=iv_center_position.getViewTreeObserver();
		// Runs on every layout pass. The removal check comes before the assignments, so the first
		// pass with icon_point at (0,0) computes the point and centers the map, and a later pass
		// removes the listener but still recenters once more.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if(icon_point.x!=0&&icon_point.y!=0){
					iv_center_position.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				icon_point.y=iv_center_position.getBottom();
				// Example: a pin with left 500, width 80 and bottom 900 gives icon_point (540,
				// 900).
				icon_point.x=iv_center_position.getLeft()+iv_center_position.getWidth()/2;
				setMapViewCenter(center_position, icon_point);
			}
		});
	}
	
	/**
	 * 设置指定坐标点为屏幕中心
	 * @param position  坐标点
	 * @param point     屏幕固定点
	 */
	private void setMapViewCenter(LatLng position,Point point){
		// A null position reuses the current center; any other position becomes the new center.
		if(position==null){
			position=center_position;
		}else{
			center_position=position;
		}
		// targetScreen puts the coordinate under the pin tip rather than the view middle; zoom is
		// reset to 14 on every recenter.
		MapStatus map_status = new MapStatus.Builder().target(position).targetScreen(point).zoom(14).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(map_status);
		baidu_map.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * 开始重新定位
	 */
	private void startLocation(){
		// isloaddata is set before the request so the callback fetches cars for the new fix.
		showLoadDialog("定位中,请稍等...");
		isloaddata=true;
		location_client.start();
		location_client.requestLocation();
	}

	/**
	 * 百度地图定位回调接口
	 */
	private class LocationListener implements BDLocationListener{

		@SuppressLint("NewApi")
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only a successful fix is reverse geocoded; on failure the button shows the failure
			// text instead of an address.
			if(location!=null&&map_view!=null){
				location_position=new LatLng(location.getLatitude(),location.getLongitude());
				center_position=location_position;
				startReverseGeoCode();
			}else{
				location_position=new LatLng(MarkUtils.DEFAULT_LATITUDE,MarkUtils.DEFAULT_LONGITUDE);
				toastMessage("定位失败");
				center_position=location_position;
				bt_search_car_address.setText("定位失败");
			}
			search_conditions.putDouble("latitude", location_position.latitude);
			search_conditions.putDouble("longitude", location_position.longitude);
			// A missing or empty city falls back to the fixed city name.
			if(location!=null&&location.getCity()!=null&&!location.getCity().isEmpty()){
				search_conditions.putString("city", location.getCity());
			}else{
				search_conditions.putString("city", "长沙");
			}
			setMapViewCenter(center_position,icon_point);
			// This marker is temporary, because the fetch below clears the map and re-adds it.
			addMarkerBitmap(location_position, R.drawable.location_position);
			// Stopping here ends the one-second periodic scan after a single fix.
			location_client.stop();
			if(isloaddata){
				getVoitures(search_conditions);
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	/**
	 * 开始反地理编码 通过坐标获取地址
	 */
	private void startReverseGeoCode(){
		// Uses center_position at call time; the address arrives asynchronously in
		// onGetReverseGeoCodeResult.
		geo_coder.reverseGeoCode(new ReverseGeoCodeOption().location(center_position));
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On error the address key in search_conditions keeps its previous value.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			toastMessage("没有解析到该地址");
			bt_search_car_address.setText("没有解析到该地址");
		}else{
			ReverseGeoCodeResult.AddressComponent address=result.getAddressDetail();
			// City, district, street and number are joined without separators, then the nearest
			// POI name is appended when one qualifies.
			String address_info=address.city+address.district+address.street+address.streetNumber;
			if(result.getPoiList()!=null){
				address_info+=getNameFromNearPoiList(result.getPoiList(),result.getLocation());
			}
			bt_search_car_address.setText(address_info);
			search_conditions.putString("address", address_info);
		}
	}


	/**
	 * @see 显示加载对话框
	 */
	private void showLoadDialog(String tip){
		if(load_dialog==null){
			load_dialog=new LoadingDialog(getActivity(), R.style.CustomNoBackgroundDialogStyle,R.drawable.bg_loading_dialog);
			load_dialog.setDialogTextColor(Color.WHITE);
		}
		// An already visible dialog keeps its current tip.
		if(!load_dialog.isShowing()){
			load_dialog.setDialogTip(tip);
			load_dialog.show();
		}
	}

	/**
	 * 从集合中取出一个较近的点
	 * @param pois
	 * @return 点的名称
	 */
	private String getNameFromNearPoiList(List<PoiInfo> pois,LatLng latlng){
		int size=pois.size();
		// The starting minimum of 500 is a cutoff: only POIs under 500 m qualify, and ties keep
		// the earlier one. Example: distances 620, 310 and 450 select index 1. An empty list, or
		// one with every POI at 500 m or more, yields "".
		double min=500;
		int j=-1;
		for(int i=0;i<size;i++){
			PoiInfo p=pois.get(i);
			System.out.println("POI名称:"+p.name);
			double dists=DistanceUtil.getDistance(p.location, latlng);
			if(dists<min){
				min=dists;
				j=i;
			}
		}
		String name="";
		if(j>=0){
			PoiInfo p=pois.get(j);
			name=p.name;
		}
		return name;
	}

	@Override
	public void onMapStatusChange(MapStatus status) {
	}

	/**
	 * 当拖动或缩放完成后调用该函数 
	 * 做判断方法 设一个LatLng 当拖动的中心点距离该点大于一定距离时 获取数据并反地理编码定位当前摆放的点  
	 */
	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		baidu_map.hideInfoWindow();
		// Converts the pin tip back to the coordinate now under it.
		LatLng latlng=baidu_map.getProjection().fromScreenLocation(icon_point);
		boolean isLoad=false;
		if(center_position==null){
			center_position=latlng;
			search_conditions.putDouble("latitude", center_position.latitude);
			search_conditions.putDouble("longitude", center_position.longitude);
			isLoad=true;
		}else if(DistanceUtil.getDistance(center_position, latlng)>=1000){
			center_position=latlng;
			search_conditions.putDouble("latitude", center_position.latitude);
			search_conditions.putDouble("longitude", center_position.longitude);
			isLoad=true;
		}
		if(isLoad){
			showLoadDialog("加载数据中...");
			startReverseGeoCode();
			getVoitures(search_conditions);
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
		
	}

	/**
	 * 根据坐标点添加对应图片
	 * @param position  坐标点
	 * @param res   图片
	 */
	private void addMarkerBitmap(LatLng position,int res){
		BitmapDescriptor car_bitmap=BitmapDescriptorFactory.fromResource(res);
		// Only the location marker is draggable; car markers are not.
		OverlayOptions car_options=new MarkerOptions().position(position).icon(car_bitmap).zIndex(9).draggable(true);
		baidu_map.addOverlay(car_options);
	}

	@Override
	protected void onWidgetClick(View v) {
		super.onWidgetClick(v);
		switch (v.getId()) {
		case R.id.iv_location:
			startLocation();
			break;
		case R.id.bt_search_car_address:
			// The parent fragment starts the activity, and its result returns through
			// onActivityResult with the address, latitude and longitude.
			ActivitySkipUtil.skipActivityForResult(getParentFragment(), AddressSearchActivity.class,MarkUtils.REQUEST_CODE_SEARCH_ADDRESS,search_conditions);
			break;
		}
	}

	/**
	 * 构建请求参数 获取当前地址范围内的车辆集合
	 */
	private void getVoitures(Bundle bundles){
		if(!load_dialog.isShowing()){
			load_dialog.setDialogTip("正在获取数据...");
			load_dialog.show();
		}
		JSONObject paramObj = new JSONObject();
		// Only latitude and longitude are sent; city and address stay local.
		paramObj.put("latitude",bundles.getDouble("latitude"));
		paramObj.put("longitude",bundles.getDouble("longitude"));
		ETBaseActivity parent = (ETBaseActivity) getActivity();
		parent.getHttpDataProvider().getVoituresOnMap(paramObj, new HttpResponseHandler() {

			@Override
			public void failed(int err, String reason) {
				toastMessage("获取数据失败");
				// Both callbacks dismiss the dialog, so it closes whether the request succeeds or
				// fails.
				load_dialog.dismiss();
			}

			@Override
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				if(voitures == null) voitures = new ArrayList<>();
				getVoituresByJson(data,voitures);
				showVoituresOnMap(voitures);
			}
		});
	}

	/**
	 * 将车辆集合显示到地图上
	 * @param voiture_datas
	 */
	private void showVoituresOnMap(List<Voiture> voiture_datas){
		// clear removes every overlay. On an empty result the method returns before re-adding the
		// location marker, so the map is left blank.
		baidu_map.clear();
		if(voiture_datas==null||voiture_datas.size()==0){
			toastMessage("获取车辆数据失败");
			return;
		}
			//遍历车辆集合
			int size=voiture_datas.size();					//车辆数量
			// One bitmap descriptor is shared by all car markers.
			BitmapDescriptor car_bitmap=BitmapDescriptorFactory.fromResource(R.drawable.chesuizaidi);
			for(int i=0;i<size;i++){
				Voiture voiture=voiture_datas.get(i);
				LatLng latlng=new LatLng(voiture.getLatitude(),voiture.getLongitude());
				OverlayOptions overlay_options=new MarkerOptions().position(latlng).icon(car_bitmap).zIndex(9).draggable(false);
				Marker marker=(Marker)baidu_map.addOverlay(overlay_options);
				Bundle data=new Bundle();
				// onMarkerClick reads this key; the location marker carries no extra info.
				data.putSerializable("VOITURE_INFO", voiture);
				marker.setExtraInfo(data);
			}
			if(location_position!=null){
				addMarkerBitmap(location_position, R.drawable.location_position);
			}
	}

	/**
	 * 将JSON格式的字符串数据转换已实体类
	 * @param car_list 车辆集合
	 */
	private void getVoituresByJson(JSONObject obj,List<Voiture> car_list){
		// A null response leaves the previous cars in the list, so showVoituresOnMap draws them
		// again.
		if(obj==null||car_list==null){
			return;
		}
		if(car_list.size()>0){
			// Clearing before parsing means a missing or empty "entity" array yields an empty
			// list.
			car_list.clear();
		}
		JSONArray jsonArray=obj.getJSONArray("entity");
		if(jsonArray==null||jsonArray.size()<=0){
			return;
		}
		int size=jsonArray.size();
		for(int i=0;i<size;i++){
			Voiture voiture=jsonArray.getObject(i, Voiture.class);
			car_list.add(voiture);
		}
	}

	/**
	 * 设置搜索车辆条件
	 */
	public void setSearchConditions(Bundle data){
		search_conditions=data;
	}

	/**
	 * 获取搜索车辆条件
	 */
	public Bundle getSearchConditions(){
		return search_conditions;
	}

	/**
	 * 刷新数据
	 * @param  data 选中的搜索地址经纬度搜索
	 */
	public void refreshDatas(Bundle data){
		showLoadDialog("加载数据中...");
		search_conditions=data;
		bt_search_car_address.setText(search_conditions.getString("address"));
		center_position=new LatLng(data.getDouble("latitude"), data.getDouble("longitude"));
		getVoitures(data);
		// The first call starts location with fetching disabled and installs the pin-measuring
		// listener; later calls only recenter.
		if(!isCreate){
     	   isCreate=true;
        	isloaddata=false;
        	initLocation();
        	initMapViewCenter(center_position);
	    }else{
			setMapViewCenter(center_position,icon_point);
	    }
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onMarkerClick(Marker marker) {
		Bundle data=marker.getExtraInfo();
		// Clicks on the location marker find no extra info and do nothing, but the click is still
		// consumed.
		if(data!=null){
			final Voiture info=(Voiture)data.getSerializable("VOITURE_INFO");
			LatLng car_position=new LatLng(info.getLatitude(),info.getLongitude());
			setMapViewCenter(car_position,icon_point);
			// The car becomes the new center, so the 1000 m drag threshold is then measured from
			// the car.
			search_conditions.putDouble("latitude", car_position.latitude);
			search_conditions.putDouble("longitude", car_position.longitude);
			startReverseGeoCode();
			View view=LayoutInflater.from(getActivity()).inflate(R.layout.layout_search_car_item, null);
			ImageView iv_carmessage_icon=(ImageView)view.findViewById(R.id.niv_car_icon);
			TextView tv_carmessage_name=(TextView)view.findViewById(R.id.tv_car_brand);
			TextView tv_carmessage_year=(TextView)view.findViewById(R.id.tv_car_year);
			TextView tv_carmessage_address=(TextView)view.findViewById(R.id.tv_car_address);
			TextView tv_carmessage_price=(TextView)view.findViewById(R.id.tv_car_rent_prices);
			TextView tv_carmessage_way=(TextView)view.findViewById(R.id.tv_car_way_type);
			TextView tv_carmessage_dis=(TextView)view.findViewById(R.id.tv_car_distances);
			//显示车辆图片
			String url=info.getPhoto1();
			// Relative photo paths get the host URL prefixed; values containing "://" are used as
			// they are.
			if(url!=null&&!url.contains("://")){
				url=HttpUri.getHostUrl()+info.getPhoto1();
			}
			((ETBaseActivity)getActivity()).getHttpDataProvider().loadImages(R.drawable.default_car,url, iv_carmessage_icon);
			//显示车辆名称
			tv_carmessage_name.setText(info.getBrand());
			//显示车辆年份
			tv_carmessage_year.setText(info.getYear()+"");
			//显示取车点
			if(info.getLocation()!=null&&!info.getLocation().isEmpty()){
				String location=info.getLocation();
				// Example: a 20-character location shows its first 12 characters followed by
				// "...".
				if(location.length()>12){
					location=location.substring(0,12);
					location+="...";
				}
				tv_carmessage_address.setText(location);
			}else{
				tv_carmessage_address.setText("地址获取失败");
			}
			//显示价格
			tv_carmessage_price.setText(info.getDayprice()+"");
			//显示传动方式
			tv_carmessage_way.setText(info.getGearbox());
			//获取距离车辆距离
			if(info.getDistancemeters()<1000){
				int dis=info.getDistancemeters().intValue();
				tv_carmessage_dis.setText(dis+"米");
			}else if(info.getDistancemeters()>1000){
				double dis=info.getDistancemeters()/1000;
				tv_carmessage_dis.setText(FloatNumberUtil.floatNumberOperationString(dis,2)+"公里");
			}
			//点击车辆子条目跳转车辆详情
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data=new Bundle();
					data.putInt("VOITURE_ID", info.getCid());
					// Only the car id is passed to the details screen.
					ActivitySkipUtil.skipActivity(SearchCarMapFragment.this, VoitureInfoActivity.class,data);
				}
			});
			// The window is anchored at the car's coordinate with a -50 pixel y offset.
			InfoWindow mInfoWindow=new InfoWindow(view, car_position, -50);
			baidu_map.showInfoWindow(mInfoWindow);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		map_view.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The info window is hidden before the map view pauses.
		baidu_map.hideInfoWindow();
		map_view.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A relocation still waiting for its fix is stopped with its dialog.
		if(location_client!=null){
			location_client.stop();
		}
		if(load_dialog!=null){
			load_dialog.dismiss();
		}
		// geo_coder is created in loadDatas, so that method must have run before the fragment is
		// destroyed.
		geo_coder.destroy();
		map_view.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("REQUESTCODE:"+requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
			case MarkUtils.REQUEST_CODE_SEARCH_ADDRESS:
				// The result's extras replace the whole conditions Bundle; null extras skip the
				// refresh.
				search_conditions=data.getExtras();
				System.out.println("返回的值:"+search_conditions);
				if(search_conditions!=null){
					bt_search_car_address.setText(search_conditions.getString("address"));
					center_position=new LatLng(search_conditions.getDouble("latitude"), search_conditions.getDouble("longitude"));
					// This recenters using the stored icon_point. refreshDatas then fetches, and
					// on its first call it also starts location.
					setMapViewCenter(center_position,icon_point);
					refreshDatas(search_conditions);
				}
				break;
			}
		}
	}
}
