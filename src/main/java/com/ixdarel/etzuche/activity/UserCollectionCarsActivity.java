/*
 * Shows the user's favourite cars in a pull-to-refresh list, each with its distance from the
 * device. On start, if no position is known yet, a location request starts; its listener stores
 * the position (or a default one when the result is null), fetches the favourites and stops the
 * client. Later starts and pull-to-refresh fetch again with the stored position. Each successful
 * response refills the cars list that the adapter displays, and an empty result shows an
 * empty-data view instead.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixdarel.etzuche.adapter.SearchCarsAdapter;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 用户收藏的车辆
 */
public class UserCollectionCarsActivity extends ETBaseActivity implements PullToRefreshBase.OnRefreshListener,AdapterView.OnItemClickListener{

	@BindView(id=R.id.lv_collection_cars)
	private PullToRefreshListView collectionCarsListView;

	@BindView(id=R.id.layout_loading)
	private LoadingDataView loadView;
	
	/**
	 * The adapter displays this list, which is cleared and refilled in place, so it must never be
	 * replaced by a new instance.
	 */
	private ArrayList<Voiture> cars = null;
	
	private SearchCarsAdapter adapter = null;
	
	private LocationClient locationClient = null;
	
	/**
	 * Stays null until the first location callback; onStart uses that to decide whether to locate
	 * first, and distances are measured from this point.
	 */
	private LatLng locationLatlng = null;
	
	/**
	 * Inflated on the first empty result and reused on later ones.
	 */
	private View empty_view = null;

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_user_collection);
	}

	@Override
	public void loadDatas() {
		cars = new ArrayList<Voiture>();
		adapter = new SearchCarsAdapter(this, cars);
		collectionCarsListView.setAdapter(adapter);
		// The (true, false) proxy targets only the pull-start header, the only side whose labels
		// are set here.
		collectionCarsListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		collectionCarsListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		collectionCarsListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新");
		collectionCarsListView.setOnItemClickListener(this);
		collectionCarsListView.setOnRefreshListener(this);
	}

	@Override
	public void initWidget() {
		setActionBarTitle("收藏");
	}

	@Override
	public void handleMsg(Message msg) {
	}
	
	private void initLocation(){
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		//设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//是否打开GPS
		option.setOpenGps(true);
		//设置返回定位结果是百度经纬度
		option.setCoorType("bd09ll");
		//返回地址信息
        option.setAddrType("all");
		//设置定位超时时间
		option.setTimeOut(1000); 
		option.setProdName("ixdarel");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new LocationListener());
		// The fix arrives asynchronously in LocationListener, which then performs the first fetch.
		locationClient.start();
	}
	
	private class LocationListener implements BDLocationListener{

		@SuppressLint("NewApi")
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location == null){
				// A null result falls back to default coordinates, so the distance calculation
				// still has an origin.
				locationLatlng = new LatLng(MarkUtils.DEFAULT_LATITUDE, MarkUtils.DEFAULT_LONGITUDE);
			}else{
				locationLatlng = new LatLng(location.getLatitude(), location.getLongitude());
			}
				getUserFavoriteCars();
			// Stopping after the first callback means each initLocation call leads to a single
			// fetch.
			locationClient.stop();
		}
		
	}
	
	
	/**
	 * 获取用户收藏的车辆列表信息
	 */
	private void getUserFavoriteCars(){
		httpDataProvider.getUserFavoriteCars(new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				// Ends the refresh header on failure too; otherwise it would stay in the
				// refreshing state.
				collectionCarsListView.onRefreshComplete();
				// The retry click shows the loading state and repeats the same request.
				loadView.setFailState("加载数据失败，点击重试!", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadView.setLoadingState("加载数据中...");
						getUserFavoriteCars();
					}
				});
			}
			
			@Override
			public void complete(JSONObject data) {
				loadView.setSuccessState();
				collectionCarsListView.onRefreshComplete();
				System.out.println("加载的数据:" + data.toJSONString());
				// The list is refilled before its size decides between redrawing the rows and
				// showing the empty view.
				getFavoriteCarsForJsonString(data, cars);
				collectionCarsListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上次刷新:" + CalendarHelper.getCurrentTime());
				if(cars.size() > 0){
					adapter.notifyDataSetChanged();
				}else{
					setEmptyDatasView();
				}
			}
		});
	} 
	
	private void getFavoriteCarsForJsonString(JSONObject json,ArrayList<Voiture> datas){
		// A null or empty response returns before clearing, so the previous rows stay shown.
		if(json == null || json.isEmpty()){
			return;
		}
		if(datas == null){
			return;
		}
		// Old entries are dropped before the entity array is read, so a response without that
		// array leaves the list empty rather than stale.
		if(datas.size() > 0){
			datas.clear();
			adapter.notifyDataSetChanged();
		}
		JSONArray jsonArray = json.getJSONArray("entity");
		if(jsonArray == null){
			return;
		}
		for(int i = 0 ; i < jsonArray.size() ; i++){
			Voiture voiture = jsonArray.getObject(i, Voiture.class);
			// Cars lacking either coordinate are added without a distance; the others get their
			// distance from locationLatlng.
			if(voiture.getLatitude() != null && voiture.getLongitude() != null){
				LatLng latlng = new LatLng(voiture.getLatitude(), voiture.getLongitude());
				voiture.setDistancemeters(DistanceUtil.getDistance(latlng, locationLatlng));
			}
			datas.add(voiture);
		}
	}
	
	private void setEmptyDatasView(){
		// The view is inflated once; later calls only reset its text and hide its button.
		if(empty_view == null){
			empty_view = LayoutInflater.from(this).inflate(R.layout.layout_empty_data, null);
		}
		TextView tv_empty_tip = (TextView) empty_view.findViewById(R.id.tv_empty_tip);
		Button bt_do = (Button) empty_view.findViewById(R.id.bt_do);
		tv_empty_tip.setText("亲，您暂无收藏的车辆");
		bt_do.setVisibility(View.GONE);
		// The list view shows this view whenever the adapter has no rows.
		collectionCarsListView.setEmptyView(empty_view);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表第一行是下拉刷新头部
		Voiture voiture = cars.get(position - 1);
		// Only the selected car's id is handed to the detail screen, under the key VOITURE_ID.
		Bundle data = new Bundle();
		data.putSerializable("VOITURE_ID", voiture.getCid());
		ActivitySkipUtil.skipActivity(this, VoitureInfoActivity.class, data);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		getUserFavoriteCars();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// With a known position, the loading state is shown and data is fetched at once; otherwise
		// locating comes first and the listener fetches.
		if(locationLatlng != null){
			loadView.setLoadingState("加载数据中。。。");
			getUserFavoriteCars();
		}else{
			initLocation();
		}
		
	}
	
}
