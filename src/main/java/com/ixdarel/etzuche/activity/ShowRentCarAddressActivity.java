/*
 * Shows a car's handover location on a Baidu map together with the user's own position, and lets
 * the user start renting that car from a button in an info window at the car. loadDatas reads the
 * car from the intent extras, centres the map on it, draws a marker and the button, and starts
 * location updates whose first fix adds a second marker. The button checks login: a logged-in
 * user, or a successful login result, closes the activity with RESULT_OK for the caller. If
 * handleLoginRequest gets any other result, it sends the user to the main activity.
 */
package com.ixdarel.etzuche.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.uiutil.ToastUtils;

/**
 * 
 * 描述：显示车子的方位
 */
public class ShowRentCarAddressActivity extends ETBaseActivity{

	@BindView(id=R.id.baidu_mapview)
	private MapView baidu_mapview;//百度地图视图控件
	
	@BindView(id=R.id.iv_center_position)
	private ImageView iv_center_position;
	
	private BaiduMap baidu_map;
	private LocationClient location_client=null;//自己定位的客户端
	
	/**
	 * Read from the "VOITURE_INFO" extra; only its latitude and longitude are used here.
	 */
	private Voiture voiture;
	
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_show_rent_car_address);
	}

	@Override
	public void loadDatas() {
		Bundle data=getIntent().getExtras();
		// Fetched before location starts, because the location listener draws its marker on
		// baidu_map.
		baidu_map=baidu_mapview.getMap();
		
		initLocation();
		// Without extras no car marker or button is shown, and only the user's position is drawn.
		if (data!=null) {
			voiture=(Voiture) data.getSerializable("VOITURE_INFO");
			
			LatLng car_position=new LatLng(voiture.getLatitude(),voiture.getLongitude());
			
			// This button becomes the content of the map info window and starts the rent flow
			// through checkLogin.
			Button button=new Button(getApplicationContext());
			button.setText("点击租车");
			button.setBackgroundResource(R.drawable.bt_car_position);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkLogin();
				}
			});
			showCarPosition(car_position, button);
		}
	}

	@Override
	public void initWidget() {
		setActionBarTitle("交车地址");
		iv_center_position.setVisibility(View.GONE);
	}

	@Override
	public void handleMsg(Message msg) {
		
	}
	
	private void checkLogin(){
		// A logged-in user closes the activity with RESULT_OK right away; otherwise the login
		// screen opens and its answer comes back through onActivityResult.
		if (ETApplication.isLogin()) {
			setResult(Activity.RESULT_OK);
			finish();
		}else{
			//跳转到登录界面
			ActivitySkipUtil.requestLoginActivity(this, null);
		}
	}
	
	/*********************************************定位相关************************************************/
	private void initLocation() {
		location_client = new LocationClient(getApplicationContext()); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		// Requests a fix every 1000 ms, with address data, in Baidu's bd09ll coordinates, the ones
		// the map uses. The client keeps running until the listener stops it on a successful fix.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setAddrType("all");// 设置地址信息，仅设置为"all"时才会有地址信息
		option.setTimeOut(1000);// 设置超时时间
		option.setIsNeedAddress(true);// 设置是否需要地址信息，默认为无地址
		option.setProdName("ixdarel");// 设置产品线名称

		location_client.setLocOption(option);
		location_client.registerLocationListener(new LocationListener());// 注册监听函数
		location_client.start(); // 定位SDK
		location_client.requestLocation();
		ToastUtils.ToastMessage(this, "努力定位中...");
	}

	private void showCarPosition(LatLng car_position,Button button) {
		// Callers passing null get MarkUtils' default location instead.
		if (car_position==null) {
			car_position=new LatLng(MarkUtils.DEFAULT_LATITUDE, MarkUtils.DEFAULT_LONGITUDE);// 默认车辆位置
		}

		// Centres on the car at zoom level 15, then draws the marker and the button window, which
		// is placed with a y offset of -50 from the car point.
		MapStatus map_status = new MapStatus.Builder().target(car_position)
				.zoom(15).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(map_status);
		baidu_map.setMapStatus(mMapStatusUpdate);// 设置地图显示的信息
		
		addMarkerBitmap(car_position,R.drawable.chesuizaidi);
		InfoWindow mInfoWindow = new InfoWindow(button, car_position, -50);
		baidu_map.showInfoWindow(mInfoWindow);
	}

	private void addMarkerBitmap(LatLng position,int draw_id) {// 添加标记覆盖物
		// One descriptor is shared by two markers at the same point; the second is drawn at
		// z-index 9 and can be dragged.
		BitmapDescriptor car_bitmap = BitmapDescriptorFactory.fromResource(draw_id);
		OverlayOptions car_option = new MarkerOptions().position(position).icon(car_bitmap);

		OverlayOptions car_options = new MarkerOptions().position(position)
				.icon(car_bitmap).zIndex(9).draggable(true);
		
		baidu_map.addOverlay(car_options);
		baidu_map.addOverlay(car_option);
	}
	
	private class LocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation bdlocation) {
			// A null result only shows a toast and leaves the client running, so later fixes are
			// still tried; the first non-null fix is marked and stops the client, so the user's
			// marker is drawn once per start.
			if (bdlocation==null) {
				ToastUtils.ToastMessage(ShowRentCarAddressActivity.this, "定位失败");
			}else{
				ToastUtils.ToastMessage(ShowRentCarAddressActivity.this, "定位成功");
				LatLng location_position=new LatLng(bdlocation.getLatitude(), bdlocation.getLongitude());
				addMarkerBitmap(location_position, R.drawable.location_position);
				location_client.stop();
			}
		}
		
	}
	
	/******************************************** 登录界面返回 ***********************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A successful login closes the activity with RESULT_OK, the same result checkLogin gives
		// a user who is already logged in.
		if (requestCode==MarkUtils.REQUEST_CODE_USER_LOGIN) {
			if (resultCode==Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent data) {
		super.handleLoginRequest(resultCode, data);
		// After the base handling, any result other than RESULT_OK sends the user to the main
		// activity.
		if (resultCode!=Activity.RESULT_OK) {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}
}
