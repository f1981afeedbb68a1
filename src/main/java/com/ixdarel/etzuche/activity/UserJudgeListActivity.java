/*
 * Shows a pull-to-refresh list of ratings for one car, one renter or one owner. loadDatas wires an
 * adapter to the shared judges list and reads the target from the intent extras: a VOITURE_ID
 * selects car ratings, otherwise user_type and user_id select renter or owner ratings. getJudges
 * picks the request both on start and on each pull. Every success parses the "entity" array into
 * judges through one parser, then refreshes the adapter or shows an empty view. Every failure
 * offers tap-to-retry on the loading view.
 */
package com.ixdarel.etzuche.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.R;
import com.ixdarel.etzuche.adapter.JudgeInfoAdapter;
import com.ixdarel.etzuche.entity.JudgeInfo;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价列表
 * description:展示车辆、租客或车主的评价信息
 */
public class UserJudgeListActivity extends ETBaseActivity implements PullToRefreshBase.OnRefreshListener{
	@BindView(id = R.id.lv_collection_cars)
	private PullToRefreshListView collectionCarsListView;
	@BindView(id = R.id.layout_loading)
	private LoadingDataView loadView;
	private JudgeInfoAdapter adapter = null;
	/**
	 * The adapter is built over this same list; the parser clears and refills it in place so the
	 * adapter sees the changes.
	 */
	private List<JudgeInfo> judges;
	/**
	 * -1 means unset; getJudges needs cid > 0, so a cid of 0 falls through to the user-type
	 * branches.
	 */
	private int cid = -1;
	private int uid = -1;
	private int userType = -1;
	private View empty_view;
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_user_collection);
	}

	@Override
	public void loadDatas() {
		judges = new ArrayList<JudgeInfo>();
		adapter = new JudgeInfoAdapter(this, judges);
		collectionCarsListView.setAdapter(adapter);
		// Without extras no request is sent and the list stays empty.
		Bundle datas = getIntent().getExtras();
		if(datas != null){
			// When VOITURE_ID is present, user_type and user_id are not read, so car ratings take
			// precedence.
			cid = datas.getInt("VOITURE_ID",-1);
			if(cid == -1){
				userType = datas.getInt("user_type");
				uid = datas.getInt("user_id");
			}
			getJudges();
		}
	}

	@Override
	public void initWidget() {
		setActionBarTitle("评价列表");
		collectionCarsListView.setOnRefreshListener(this);
		collectionCarsListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		collectionCarsListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		collectionCarsListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新");
	}

	@Override
	public void handleMsg(Message msg) {
	}
	
	private void getJudges(){
		// A userType matching neither constant, including the default -1, sends no request.
		if(cid > 0)
			getVoitureJudges(cid);
		else if(userType == MarkUtils.DATA_VALUE_USER_TYPE_RENTER)
			getRenterJudges(uid);
		else if(userType == MarkUtils.DATA_VALUE_USER_TYPE_OWNER)
			getOwnerJudges(uid);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		getJudges();
	}
	
	/**
	 * @param cid 车辆id
	 * 获取车辆的评价信息
	 */
	private void getVoitureJudges(final int cid){
		JSONObject paramsObj = new JSONObject();
		paramsObj.put("cid", cid);
		httpDataProvider.getVoitureJudges(paramsObj, new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				loadView.setFailState("后台接口访问错误，加载数据失败,点击重试!", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The retry repeats the same request with the same id.
						loadView.setLoadingState("加载数据中。..");
						getVoitureJudges(cid);
					}
				});
				// Ends the pull animation on failure too, so the list does not stay in the
				// refreshing state.
				collectionCarsListView.onRefreshComplete();
			}
			
			@Override
			public void complete(JSONObject data) {
				System.out.println("车辆评价信息:" + data.toJSONString());
				loadView.setSuccessState();
				collectionCarsListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上次刷新:" + CalendarHelper.getCurrentTime());
				collectionCarsListView.onRefreshComplete();
				
				// A null or empty response returns before clearing, so earlier entries stay. A
				// response without "entity" clears the list and leads to the empty view below.
				getVoitureJudges(data, judges);
				
				// Rows are refreshed only when entries exist; otherwise the empty-data view is
				// attached.
				if(judges.size() > 0){
					adapter.notifyDataSetChanged();
				}else{
					setEmptyDatasView();
				}
			}
		});
	}
	
	/**
	 * @param uid 租客id
	 * 获取租客的评价信息
	 */
	private void getRenterJudges(final Integer uid){
		JSONObject paramObj = new JSONObject();
		// Renter ratings are keyed by "rentalUid"; owner ratings below use "ownerUid".
		paramObj.put("rentalUid", uid);
		httpDataProvider.getRenterJudges(paramObj, new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				loadView.setFailState("后台接口访问错误，加载数据失败,点击重试!", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadView.setLoadingState("加载数据中。..");
						getRenterJudges(uid);
					}
				});
				collectionCarsListView.onRefreshComplete();
			}
			
			@Override
			public void complete(JSONObject data) {
				System.out.println("租客评价信息:" + data.toJSONString());
				loadView.setSuccessState();
				collectionCarsListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上次刷新:" + CalendarHelper.getCurrentTime());
				collectionCarsListView.onRefreshComplete();
				// Renter results go through the same entity-array parser as car ratings.
				getVoitureJudges(data, judges);
				
				if(judges.size() > 0){
					adapter.notifyDataSetChanged();
				}else{
					setEmptyDatasView();
				}
			}
		});
	}
	
	/**
	 * @param uid 车主id
	 * 获取车主的评价信息
	 */
	private void getOwnerJudges(final Integer uid){
		JSONObject paramObj = new JSONObject();
		System.out.println("用户id:" + uid);
		paramObj.put("ownerUid", uid);
		httpDataProvider.getOwnerJudges(paramObj, new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				loadView.setFailState("后台接口访问错误，加载数据失败,点击重试!", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadView.setLoadingState("加载数据中。..");
						getOwnerJudges(uid);
					}
				});
				collectionCarsListView.onRefreshComplete();
			}
			
			@Override
			public void complete(JSONObject data) {
				System.out.println("车主评价信息:" + data.toJSONString());
				loadView.setSuccessState();
				collectionCarsListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上次刷新:" + CalendarHelper.getCurrentTime());
				collectionCarsListView.onRefreshComplete();
				getVoitureJudges(data, judges);
				
				if(judges.size() > 0){
					adapter.notifyDataSetChanged();
				}else{
					setEmptyDatasView();
				}
			}
		});
	}
	
	/**
	 * @param obj 后台返回的json数据
	 * @param datas 集合
	 * 解析json并将数据加入到集合中
	 */
	private void getVoitureJudges(JSONObject obj,List<JudgeInfo> datas){
		// A null or empty response, or a null list, returns without touching the existing entries.
		if(obj == null || obj.isEmpty() || datas == null){
			return;
		}
		// Clears the list and notifies the adapter before refilling, so rows from the previous
		// load are dropped.
		if(datas.size() > 0){
			datas.clear();
			adapter.notifyDataSetChanged();
		}
		
		JSONArray jsonArray = obj.getJSONArray("entity");
		if(jsonArray == null)
			return;
		int size = jsonArray.size();
		for(int i = 0;i < size;i++){
			// fastjson maps each array element to a JudgeInfo and appends it in array order.
			JudgeInfo judge = jsonArray.getObject(i, JudgeInfo.class);
			datas.add(judge);
		}
	}
	
	/**设置空数据时的EmptyView**/
	private void setEmptyDatasView() {
		// Inflated once and reused; later calls only reset the tip text and hide the action
		// button.
		if (empty_view == null) {
			empty_view = LayoutInflater.from(this)
					.inflate(R.layout.layout_empty_data, null);
		}
		
		TextView tv_empty_tip = (TextView) empty_view
				.findViewById(R.id.tv_empty_tip);
		Button bt_do = (Button) empty_view.findViewById(R.id.bt_do);
		
		tv_empty_tip.setText("暂无评价内容");
		bt_do.setVisibility(View.GONE);
		// The list shows this view whenever its adapter has no rows.
		collectionCarsListView.setEmptyView(empty_view);
	}
}
