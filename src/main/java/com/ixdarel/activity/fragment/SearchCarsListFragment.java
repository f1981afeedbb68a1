/*
 * Shows rentable cars near a position as a paged pull-to-refresh list backed by the app's
 * searchCars HTTP call. A single location fix fills search_conditions with coordinates, city and
 * address, and fires the first request. Pulling down reloads from page 1 through refresh_handler,
 * pulling up appends the next page through load_more_handler, and pages tracks which page comes
 * next. Three drop-down windows for price, distance and sort write the user's choice into
 * search_conditions and reload from page 1. A parent view reads and replaces that Bundle and calls
 * refreshDatas to reload with it.
 */
package com.ixdarel.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.VoitureInfoActivity;
import com.ixdarel.etzuche.adapter.SearchCarsAdapter;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.uiutil.ToastUtils;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.view.SearchCarAllSortPopupWindow;
import com.ixdarel.etzuche.view.SearchCarDistancesSettingPopupWindow;
import com.ixdarel.etzuche.view.SearchCarPricesSettingPopupWindow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/***************************************
* 描述说明: 搜索车辆片段   列表
***************************************/
public class SearchCarsListFragment extends ETBaseFragment implements  OnRefreshListener2<ListView>,OnItemClickListener{

	@BindView(id = R.id.lv_search_cars)
	private PullToRefreshListView lv_search_cars;
	
	@BindView(id = R.id.tv_search_all_sort)
	private TextView tv_search_all_sort;
	
	@BindView(id = R.id.tv_search_distances_sort)
	private TextView tv_search_distances_sort;
	
	@BindView(id = R.id.tv_search_prices_sort)
	private TextView tv_search_prices_sort;
	
	@BindView(id = R.id.layout_loading)
	private LoadingDataView layout_loading;
	
	@BindView(id = R.id.layout_search)
	private LinearLayout layout_search;
	
	/**
	 * Created in loadDatas over cars. The adapter keeps that list, so cars is only cleared and
	 * refilled, never replaced by another list.
	 */
	private SearchCarsAdapter adapter = null;
	
	/**
	 * The rows the adapter shows. A refresh replaces its contents and a load-more appends to them.
	 */
	private ArrayList<Voiture> cars = null;
	
	/**
	 * Scratch list for one load-more page. getCarDatasFormJson empties it before each fill, and
	 * its rows are then copied onto cars.
	 */
	private ArrayList<Voiture> load_datas = null;
	
	/**
	 * The next page to ask for, starting at 1. Pull-down and refreshDatas reset it to 1, and each
	 * successful non-empty refresh and each successful load-more adds one.
	 */
	private int pages = 1;
	
	private LocationClient location_client = null;
	
	/**
	 * Position of the last fix, or the default point when the fix fails or has no address.
	 */
	private LatLng search_address ;
	
	private SearchCarAllSortPopupWindow window_search_allsort;
	
	private SearchCarDistancesSettingPopupWindow window_search_distances;
	
	private SearchCarPricesSettingPopupWindow window_search_prices;
	
	/**
	 * Holds the keys longitude, latitude, city, address, price range, sort and distance for each
	 * request. The sibling map view reads and replaces this object.
	 */
	private Bundle search_conditions = new Bundle();
	
	/**
	 * Built once by setEmptyView and reused for later empty results.
	 */
	private View empty_view =  null;
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_search_carlist, parent,false);
		return view;
	}
	
	@Override
	protected void loadDatas() {
		super.loadDatas();
		// Location starts here. The listener's first result sends the first request.
		initLocation();
		cars = new ArrayList<>();
		adapter = new SearchCarsAdapter(getActivity(), cars);
		lv_search_cars.setAdapter(adapter);
		lv_search_cars.setOnRefreshListener(this);
		lv_search_cars.setOnItemClickListener(this);
		lv_search_cars.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		lv_search_cars.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		lv_search_cars.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新");
		lv_search_cars.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		lv_search_cars.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多...");
		lv_search_cars.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");
		// Default coordinates, so a request made before any fix still sends a position.
		// requestDatas reads them with getDouble, which gives 0.0 when a key is absent.
		search_conditions.putDouble("longitude", MarkUtils.DEFAULT_LONGITUDE);
		search_conditions.putDouble("latitude", MarkUtils.DEFAULT_LATITUDE);
	}
	
	@Override
	protected void initWidgets(View parent) {
		super.initWidgets(parent);
		window_search_distances = new SearchCarDistancesSettingPopupWindow(getActivity());
		window_search_prices = new SearchCarPricesSettingPopupWindow(getActivity());
		window_search_allsort = new SearchCarAllSortPopupWindow(getActivity());
		addClickView(parent, R.id.layout_search_prices_sort);
		addClickView(parent, R.id.layout_search_distances_sort);
		addClickView(parent, R.id.layout_search_all_sort);
		// Preset price row: the custom range is cleared, the preset becomes the label, and the
		// list reloads with the window's min and max prices.
		window_search_prices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				String selected_text = window_search_prices.getSelectedText(index);
				window_search_prices.setSelectedText(selected_text);
				window_search_prices.clearCustomPricesRange();
				window_search_prices.dismiss();
				tv_search_prices_sort.setText(selected_text);
				searchSearchByPrices();
			}
		});
		// Custom range button: nothing happens while getCustomPricesRange returns null. Otherwise
		// the range text becomes the label and the list reloads.
		window_search_prices.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = window_search_prices.getCustomPricesRange();
				if(text != null){
					window_search_prices.dismiss();
					tv_search_prices_sort.setText(text);
					searchSearchByPrices();
				}
			}
		});
		window_search_distances.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				String selected_text = window_search_distances.getSelectedText(index);
				window_search_distances.setSelectedText(selected_text);
				window_search_distances.dismiss();
				tv_search_distances_sort.setText(selected_text);
				// The row index maps to metres. For example, index 2 stores 3000 and index 4
				// stores 10000.
				search_conditions.putInt("distance", new int[] { 0, 1000, 3000, 5000, 10000 }[index]);
				refreshDatas(search_conditions);
			}
			
		});
		window_search_allsort.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				String selected_text = window_search_allsort.getSelectedText(index);
				window_search_allsort.setSelectedText(selected_text);
				window_search_allsort.dismiss();
				tv_search_all_sort.setText(selected_text);
				// The row index maps to the server's sort key. Index 0 stores null instead of a
				// key.
				search_conditions.putString("sort", new String[] { null, "price", "distance", "year" }[index]);
				refreshDatas(search_conditions);
			}
			
		});
	}

	/**
	 * Stores the window's price bounds. For example, min 100 and max 300 give mindayprice 100 and
	 * maxdayprice 300. A negative min or a max of 0 or less sets mindayprice to -1, which alone is
	 * enough for requestDatas to send no price bounds.
	 */
	private void searchSearchByPrices() {
		int min_prices = window_search_prices.getMinPrices();
		int max_prices = window_search_prices.getMaxPrices();
		if(min_prices < 0 ||max_prices <= 0){
			search_conditions.putInt("mindayprice", -1);
			search_conditions.putInt("maxdayprices", -1);
		}else{
			search_conditions.putInt("mindayprice", min_prices);
			search_conditions.putInt("maxdayprice", max_prices);
		}
		refreshDatas(search_conditions);
	}
	
	/**
	 * Configures a high-accuracy, GPS-enabled client that returns bd09ll coordinates with a 1000
	 * ms scan span, so fixes would repeat every second. The listener stops the client after its
	 * first result, which makes this a single lookup.
	 */
	private void initLocation() {
		location_client = new LocationClient(getActivity()
				.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);// 打开GPS
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setAddrType("all");
		option.setTimeOut(1000);
		option.setProdName("sampleapp");// 设置产品线名称
		location_client.setLocOption(option);
		location_client.registerLocationListener(new LocationListener());
		location_client.start();
	}
	
	/**
	 * Attaches the shared empty view with its message set and its action button hidden. The list
	 * shows it while the adapter has no rows.
	 */
	private void setEmptyView() {
		if(empty_view == null){
			empty_view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_data, null);
			TextView tv_empty_tip = (TextView) empty_view.findViewById(R.id.tv_empty_tip);
			tv_empty_tip.setText("抱歉，没有找到您需要租用的车辆!");
			Button bt_do = (Button) empty_view.findViewById(R.id.bt_do);
			bt_do.setVisibility(View.GONE);
		}
		lv_search_cars.setEmptyView(empty_view);
	}
	
	/**
	 * pageSize is MarkUtils.REQUEST_PAGE_SIZE; both handlers treat that many results as a full page.
	 */
	private void requestDatas(int pages , Bundle param,HttpResponseHandler handler){
		JSONObject param_obj = new JSONObject();
		param_obj.put("pageNo", pages);
		param_obj.put("pageSize", MarkUtils.REQUEST_PAGE_SIZE);
		param_obj.put("findLongitude", param.getDouble("longitude"));
		param_obj.put("findLatitude", param.getDouble("latitude"));
		int min_prices = param.getInt("mindayprice",-1);
		int max_prices = param.getInt("maxdayprice",-1);
		// Price bounds are sent only as a pair, with min at least 0 and max above 0. The -1
		// defaults, as before any price choice, send neither bound.
		if(min_prices >= 0 && max_prices > 0){
			param_obj.put("daypriceLow", min_prices);
			param_obj.put("dayprice", max_prices);
		}
		// Sort and distance (metres; 0 is the whole city) are sent only when chosen.
		param_obj.put("sort", param.getString("sort"));
		if(param.getInt("distance") > 0){
			param_obj.put("distance", param.getInt("distance"));
		}
		System.out.println("请求参数:"+param_obj.toJSONString());
		((ETBaseActivity)getActivity()).getHttpDataProvider().searchCars(param_obj, handler);
	}
	
	/**
	 * Handles page-1 responses: the list is replaced, pages advances, and the pull mode is set by
	 * how full the page was.
	 */
	private HttpResponseHandler refresh_handler = new HttpResponseHandler(){

		@Override
		public void complete(JSONObject data) {
			lv_search_cars.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上次刷新时间:" +CalendarHelper.getCurrentTime());
			layout_loading.setSuccessState();
			if(cars.size()>0){
				cars.clear();
			}
			// getCarDatasFormJson clears cars before filling it, so rows are replaced, not
			// appended.
			getCarDatasFormJson(data, cars);
			System.out.println("加载的数据:"+data.toJSONString());
			System.out.println("加载的数据大小:"+cars.size());
			int size = cars.size();
			if(size > 0){
				adapter.notifyDataSetChanged();
				// After page 1 loads, pages becomes 2, so the next pull-up asks for page 2.
				pages++;
				// A full page may have more behind it, so pull-up is enabled. A shorter page means
				// the end was reached, so only pull-down stays. An empty result leaves the mode
				// and pages unchanged and shows the empty view instead.
				if(size == MarkUtils.REQUEST_PAGE_SIZE){
					if(lv_search_cars.getMode() == Mode.PULL_DOWN_TO_REFRESH){
						lv_search_cars.setMode(Mode.BOTH);
					}
				}else{
					lv_search_cars.setMode(Mode.PULL_DOWN_TO_REFRESH);
				}
			}else{
				adapter.notifyDataSetChanged();
				setEmptyView();
			}
			lv_search_cars.onRefreshComplete();
		}

		@Override
		public void failed(int err, String reason) {
			// While the loading overlay is still up, as on a first load, the failure shows there
			// with a retry button. The retry repeats the request with the current pages and
			// search_conditions. Otherwise a toast reports the failure.
			if(layout_loading.getVisibility() == View.VISIBLE){
				layout_loading.setFailState("访问后台接口错误，加载数据失败,点击重试!",new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						requestDatas(pages,search_conditions,refresh_handler);
						layout_loading.setLoadingState("正在加载数据...");
					}
				});
			}else{
				toastMessage("刷新数据失败!");
			}
			// Called on both paths so the pull indicator does not keep spinning.
			lv_search_cars.onRefreshComplete();
		}
		
	};
	
	/**
	 * Handles pull-up pages: rows are appended, and pages advances even when the page is empty.
	 */
	private HttpResponseHandler load_more_handler = new HttpResponseHandler(){

		@Override
		public void complete(JSONObject data) {
			if(load_datas == null){
				load_datas = new ArrayList<>();
			}
			getCarDatasFormJson(data, load_datas);
			int size = load_datas.size();
			for(int i = 0; i < size; i ++){
				cars.add(load_datas.get(i));
			}
			adapter.notifyDataSetChanged();
			pages++;
			lv_search_cars.onRefreshComplete();
			// Fewer rows than REQUEST_PAGE_SIZE, including none, means there is no further page.
			// Pull-up is disabled and the user is told that all data is loaded.
			if(size < MarkUtils.REQUEST_PAGE_SIZE){
				lv_search_cars.setMode(Mode.PULL_DOWN_TO_REFRESH);
				ToastUtils.ToastMessage(getActivity(), "数据已全部加载");
			}
		}

		@Override
		public void failed(int err, String reason) {
			// pages is not advanced, so the next pull-up asks for the same page again.
			lv_search_cars.onRefreshComplete();
		}
		
	};

	/**
	 * Receives location results. The first result completes search_conditions and starts the first
	 * search.
	 */
	private class LocationListener implements BDLocationListener {
		@SuppressLint("NewApi")
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				ToastUtils.ToastMessage(getActivity(), "定位失败");
				search_address = new LatLng(MarkUtils.DEFAULT_LATITUDE, MarkUtils.DEFAULT_LONGITUDE);
				search_conditions.putString("city", "长沙");
			} else {
				search_address = new LatLng(location.getLatitude(),
						location.getLongitude());
				// A fix without an address string counts as failed and is replaced by the default
				// point, though its city is still used below.
				if (location.getAddrStr() == null
						|| location.getAddrStr().isEmpty()) {
					toastMessage("定位失败");
					search_address = new LatLng(MarkUtils.DEFAULT_LATITUDE, MarkUtils.DEFAULT_LONGITUDE);
				}
				if (location.getCity() == null || location.getCity().isEmpty()) {
					search_conditions.putString("city", "长沙");
				} else {
					search_conditions.putString("city", location.getCity());
				}
			}
			search_conditions.putDouble("longitude", search_address.longitude);
			search_conditions.putDouble("latitude", search_address.latitude);
			// This block sets city and address last and overrides the city chosen above. With a
			// non-null location and city, the address is city, district, street and number joined
			// with no separators. Otherwise the default city and an empty address are stored.
			if (location != null && location.getCity() != null) {
				search_conditions.putString("city", location.getCity());
				String address = location.getCity() + location.getDistrict()
						+ location.getStreet() + location.getStreetNumber();
				search_conditions.putString("address", address);
			} else {
				search_conditions.putString("city", "长沙");
				search_conditions.putString("address", "");
			}
			
			// Stopping after the first result turns the 1000 ms scan into one lookup. The request
			// then uses the current pages, which is 1 unless a load already advanced it.
			location_client.stop();
			requestDatas(pages, search_conditions, refresh_handler);
		}
	}

	/**
	 * Clears the target list, then maps each element of the response's entity array to a Voiture.
	 * A null json or list leaves the list untouched, and a missing entity array leaves it empty.
	 */
	private void getCarDatasFormJson(JSONObject json, ArrayList<Voiture> cars) {
		if(json == null || cars == null){
			return;
		}
		if(cars.size()> 0){
			cars.clear();
		}
		JSONArray json_array = json.getJSONArray("entity");
			if (json_array != null) {
				for (int i = 0; i < json_array.size(); i++) {
					Voiture car = json_array.getObject(i, Voiture.class);
					cars.add(car);
				}
			} 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A search still waiting for its first fix is stopped with the screen.
		if(location_client != null){
			location_client.stop();
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts at page 1 with the current conditions.
		pages = 1;
		requestDatas(pages,search_conditions,refresh_handler);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up asks for the page after the last one loaded.
		requestDatas(pages,search_conditions,load_more_handler);
	}

	@Override
	protected void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch(view.getId()){
			case R.id.layout_search_prices_sort:
				showSortSearchWindow(1);
				break;
			case R.id.layout_search_distances_sort:
				showSortSearchWindow(2);
				break;
			case R.id.layout_search_all_sort:
				showSortSearchWindow(3);
				break;
		}
	}

	/**
	 * Toggles the chosen window (1 price, 2 distance, 3 sort) and dismisses the other two, so at
	 * most one drop-down is open below layout_search.
	 */
	private void showSortSearchWindow(int selected){
		if(selected == 1){
			if(window_search_prices.isShowing()){
				window_search_prices.dismiss();
			}else{
				window_search_prices.showAsDropDown(layout_search, 0, 2);
			}
			if(window_search_distances.isShowing()){
				window_search_distances.dismiss();
			}
			if(window_search_allsort.isShowing()){
				window_search_allsort.dismiss();
			}
		}else if(selected == 2){
			if(window_search_distances.isShowing()){
				window_search_distances.dismiss();
			}else{
				window_search_distances.showAsDropDown(layout_search, 0, 2);
			}
			if(window_search_prices.isShowing()){
				window_search_prices.dismiss();
			}
			if(window_search_allsort.isShowing()){
				window_search_allsort.dismiss();
			}
		}else if(selected == 3){
			if(window_search_allsort.isShowing()){
				window_search_allsort.dismiss();
			}else{
				window_search_allsort.showAsDropDown(layout_search, 0, 2);
			}
			if(window_search_prices.isShowing()){
				window_search_prices.dismiss();
			}
			if(window_search_distances.isShowing()){
				window_search_distances.dismiss();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
		// Positions count the pull-to-refresh header row, so position 1 is cars[0].
		Voiture voiture = cars.get(index - 1);
		Bundle data = new Bundle();
	    data.putSerializable("VOITURE_ID",voiture.getCid());
		ActivitySkipUtil.skipActivity(this, VoitureInfoActivity.class, data);
	}
	
	/**
	 * Returns this object's own Bundle, so the caller sees later filter changes made here.
	 */
	public Bundle getSearchConditions(){
		return this.search_conditions;
	}
	
	/**
	 * Keeps the given Bundle itself, so later filter choices here write into that same object.
	 */
	public void setSearchConditions(Bundle data){
		
		search_conditions = data;
	}
	
	/**
	 * Reloads from page 1 with the given Bundle, which may differ from search_conditions. The
	 * loading overlay is shown, so a failure offers the retry in refresh_handler.
	 */
	public void refreshDatas(Bundle data){
		layout_loading.setLoadingState("正在加载数据...");
		pages = 1;
		requestDatas(pages,data,refresh_handler);
	}
}
