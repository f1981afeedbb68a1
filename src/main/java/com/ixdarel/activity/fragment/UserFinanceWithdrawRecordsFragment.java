/*
 * Lists the user's withdrawal records in a pull-to-refresh list. loadDatas sets the refresh
 * labels, binds an adapter to the records list and fetches the first page. Pull-to-refresh,
 * refreshRecords and the retry prompt all send requests through one shared response handler. That
 * handler uses the visibility of the full-screen loading view to tell a full reload from a pull
 * refresh: it updates the loader in the first case and ends the pull animation in the second. Each
 * successful response replaces the whole contents of records in place.
 */
package com.ixdarel.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.adapter.ApplyWidthDrawRecordAdapter;
import com.ixdarel.etzuche.entity.ApplyWidthDrawRecord;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的资金 ---->提现记录页面
 * */
public class UserFinanceWithdrawRecordsFragment extends ETBaseFragment implements PullToRefreshBase.OnRefreshListener{
	/**开发界面布局UI*/
	@BindView(id=R.id.lv_deposit_record_list)
	private PullToRefreshListView lv_deposit_record_list; 
	@BindView(id=R.id.layout_loading)
	private LoadingDataView loadView;
	/**提现记录列表适配器*/
	private ApplyWidthDrawRecordAdapter adapter = null;
	/**提现记录列表数据源*/
	private List<ApplyWidthDrawRecord> records;
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_withdraw_deposit_record, container,false);
		return view;
	}

	
	@Override
	protected void initWidgets(View parentView) {
		super.initWidgets(parentView);
	}
	
	
	/**
	 * 加载提现记录的数据
	 * */
	@Override
	protected void loadDatas() {
		lv_deposit_record_list.setOnRefreshListener(this);
		lv_deposit_record_list.getLoadingLayoutProxy(true,false).setPullLabel("下拉刷新");  
		lv_deposit_record_list.getLoadingLayoutProxy(true,false).setRefreshingLabel("正在刷新...");  
		lv_deposit_record_list.getLoadingLayoutProxy(true,false).setReleaseLabel("松开刷新");  
		// This list is owned here and handed to the adapter, so every in-place change must be
		// followed by notifyDataSetChanged.
		records = new ArrayList<ApplyWidthDrawRecord>();
		adapter = new ApplyWidthDrawRecordAdapter(getActivity(),records);
		lv_deposit_record_list.setAdapter(adapter);
		getWidthDrawRecords();
	}
	
	

	/**
	 * 下拉刷新
	 * */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		getWidthDrawRecords();
	}

	
	/**
	 * 刷新提现记录
	 * */
	public void refreshRecords(){
		// Making the loader visible routes the coming response to the loader branches instead of
		// the pull-refresh branches.
		if(loadView.getVisibility()!=View.VISIBLE){
			loadView.setVisibility(View.VISIBLE);
		}
		getWidthDrawRecords();
	}
	
	
	/**
	 * http请求监听
	 * */
	private HttpResponseHandler httpResponseHandler = new HttpResponseHandler() {
		
		@Override
		public void failed(int err, String reason) {
			// A failed pull refresh leaves the existing rows in place and only ends the animation
			// and shows a toast.
			if(loadView.getVisibility()==View.VISIBLE){
				loadView.setFailState("加载失败，点击重试", new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						loadView.setLoadingState("加载数据中...");
						getWidthDrawRecords();
					}
				});
			}else{
				lv_deposit_record_list.onRefreshComplete();
				toastMessage("刷新失败");
			}
		}
		
		@Override
		public void complete(JSONObject data) {
			// The last-updated label changes on every successful response, whichever path started
			// the request.
			lv_deposit_record_list.getLoadingLayoutProxy(true,false).setLastUpdatedLabel("上次刷新:"+CalendarHelper.getCurrentTime());
			if(loadView.getVisibility()==View.VISIBLE){
				loadView.setSuccessState();
			}else{
				//下拉刷新完成之后，重置控件状态
				lv_deposit_record_list.onRefreshComplete();
			}
			System.out.println("申请提现记录:"+data.toJSONString());
			getWidthDrawRecordsDatas(data, records);
			// When no rows remain, the adapter was already notified during the clear, so only the
			// empty view is set.
			if(records.size() == 0){
				setEmptyView();
			}else{
				adapter.notifyDataSetChanged();
			}
		}
		
	};
	
	
	/**
	 * 获取提现记录
	 * */
	private void getWidthDrawRecords(){
		String uid = ETApplication.getLoginUserId();
		JSONObject paramObj = new JSONObject();
		paramObj.put("uid", uid);
		
		ETBaseActivity parent = (ETBaseActivity) getActivity();
		parent.getHttpDataProvider().getWidthDrawRecords(paramObj, httpResponseHandler);
	}
	
	
	/**
	 * 解析提现记录数据
	 * */
	private void getWidthDrawRecordsDatas(JSONObject data,List<ApplyWidthDrawRecord> list){
		// Null data leaves the current rows untouched, rather than emptying them.
		if((data == null)||(list == null))return;
		if(list.size()>0){
			list.clear();//清空原有数据
			adapter.notifyDataSetChanged();
		}
		// If entity is missing, the list stays empty after the clear and the empty view is shown.
		JSONArray jsonArray = data.getJSONArray("entity");
		if(jsonArray!=null){
			int size = jsonArray.size();
			for (int i = 0; i < size; i++) {
				// Each array element is mapped by fastjson into an ApplyWidthDrawRecord, in server
				// order.
				list.add(jsonArray.getObject(i, ApplyWidthDrawRecord.class));
			}
		}
	}
	
	
	
	/**
	 * 设置提现记录空数据状态
	 * */
	private void setEmptyView(){
		if(getActivity()!=null){
			// The empty-state layout is inflated without a parent, its action button is hidden,
			// and the result is handed to the list as its empty view.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_data, null);
			TextView tv_tip = (TextView) view.findViewById(R.id.tv_empty_tip);
			Button bt_do = (Button) view.findViewById(R.id.bt_do);
			tv_tip.setText("亲，您还没有提现记录");
			bt_do.setVisibility(View.GONE);
			lv_deposit_record_list.setEmptyView(view);
		}
	}
}
