/*
 * Lists the user's transaction records with pull-to-refresh. loadDatas connects the trades list to
 * the adapter and makes the first request; pull-to-refresh, the retry button and a successful
 * login repeat it. Each success replaces the list contents and shows either the rows or an
 * empty-data message. A login result other than OK sends the user to the main screen.
 */
package com.ixdarel.etzuche.activity;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.adapter.UserFinanceBalanceAdapter;
import com.ixdarel.etzuche.entity.OrderTradeDetailInfo;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UserFinanceBalanceActivity extends ETBaseActivity implements PullToRefreshBase.OnRefreshListener{
	
	@BindView(id=R.id.lv_budget_list)
	private PullToRefreshListView lv_budget_list;

	@BindView(id=R.id.layout_loading_view)
	private LoadingDataView layout_loading_view;

	
	private UserFinanceBalanceAdapter adapter = null;
	
	/**
	 * The adapter displays this list, which is cleared and refilled in place rather than replaced.
	 */
	private List<OrderTradeDetailInfo> trades = null;
	
	private View empty_view;
	
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_finance_balance);
	}

	@Override
	public void loadDatas() {
		trades = new ArrayList<OrderTradeDetailInfo>();
		adapter = new UserFinanceBalanceAdapter(this, trades);
		lv_budget_list.setAdapter(adapter);
		lv_budget_list.setOnRefreshListener(this);
		getUserOrderTradeDetailInfos();
	}

	@Override
	public void initWidget() {
		setActionBarTitle("明细");
	}

	@Override
	public void handleMsg(Message msg) {
	}
	
	/**
	 * 获取用户的交易流水详情信息
	 */
	private void getUserOrderTradeDetailInfos(){
		httpDataProvider.getUserFinanceIncome(new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				// The retry click switches back to the loading state and requests again.
				layout_loading_view.setFailState("加载失败，点击重试", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						layout_loading_view.setLoadingState("加载数据中...");
						getUserOrderTradeDetailInfos();
					}
				});
				// Ends the pull-to-refresh header after a failure as well, so it does not stay
				// spinning.
				lv_budget_list.onRefreshComplete();
			}
			
			@Override
			public void complete(JSONObject data) {
				layout_loading_view.setSuccessState();
				getOrderTradeDetailInfos(data, trades);
				// An empty result shows the empty view instead of redrawing the rows.
				if (trades.size() > 0) {
					adapter.notifyDataSetChanged();
				} else {
					setEmptyDatasView();
				}
				lv_budget_list.onRefreshComplete();
			}
		});
	}
	
	private void getOrderTradeDetailInfos(JSONObject data,List<OrderTradeDetailInfo> lists){
		// Null input leaves the current rows unchanged.
		if(data == null || lists == null){
			return;
		}
		JSONArray objArray = data.getJSONArray("entity");
		// A missing entity array returns before the clear, so the previous rows remain shown.
		if(objArray == null){
			return;
		}
		// Clearing and notifying before the refill keeps the adapter from drawing rows that are
		// about to be replaced.
		if(lists.size() > 0){
			lists.clear();
			adapter.notifyDataSetChanged();
		}
		int size = objArray.size();
		for(int i = 0 ; i < size ; i++){
			OrderTradeDetailInfo info = objArray.getObject(i, OrderTradeDetailInfo.class);
			lists.add(info);
		}
	}
	
	private void setEmptyDatasView(){
		if(empty_view == null){
			empty_view = LayoutInflater.from(this).inflate(R.layout.layout_empty_data, null);
		}
		TextView tv_empty_tip = (TextView) empty_view.findViewById(R.id.tv_empty_tip);
		Button bt_do = (Button) empty_view.findViewById(R.id.bt_do);
		tv_empty_tip.setText("亲，您当前还没有收支明细信息");
		bt_do.setVisibility(View.GONE);
		lv_budget_list.setEmptyView(empty_view);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		getUserOrderTradeDetailInfos();
	}
	

	@Override
	protected void handleLoginRequest(int resultCode, Intent data) {
		super.handleLoginRequest(resultCode, data);
		// After a successful login, the loading state is shown and the records are requested
		// again.
		if(resultCode == RESULT_OK){
			layout_loading_view.setLoadingState("加载数据中...");
			getUserOrderTradeDetailInfos();
		}else{
			ActivitySkipUtil.skipMainActivity(this);
		}
	}
}
