/*
 * Shows the user's frozen and usable balances and links to the withdrawal and ledger screens. On
 * every start, the user type read from the launching intent decides whether balances are fetched;
 * only the owner type triggers the request. Any login result other than OK sends the user to the
 * main screen.
 */
package com.ixdarel.etzuche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.view.LoadingDataView;

/**
 * 用户的财务收支详情信息
 */
public class UserFinanceMainActivity extends ETBaseActivity{
	
	@BindView(id=R.id.tv_money_deposit,click=true)
	private TextView tv_money_deposit;
	
	@BindView(id=R.id.tv_money_budget,click=true)
	private TextView tv_money_budget;
	
	@BindView(id=R.id.layout_loading_view)
	private LoadingDataView layout_loading_view;
	
	/**
	 * 用户类型
	 */
	private int USER_TYPE = -1;

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_finance_main);
	}

	@Override
	public void loadDatas() {
		Bundle data = getIntent().getExtras();
		if(data != null){
			// The type stays -1 when the intent has no extras, and a bundle without "user_type"
			// yields 0; neither case fetches balances unless it equals the owner constant.
			USER_TYPE = data.getInt("user_type");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running on every start reloads the balances when the user returns from the withdrawal or
		// ledger screens.
		showViewInfo(USER_TYPE);
	}
	

	@Override
	public void initWidget() {
		setActionBarTitle("财务收支");
	}
	
	@Override
	public void handleMsg(Message msg) {
	}
	
	private void showViewInfo(int type){
		if(type == MarkUtils.DATA_VALUE_USER_TYPE_OWNER){
			getUserMoneys();
		}
	}
	
	
	/**
	 * 获取用户的财务信息
	 */
	private void getUserMoneys(){
		layout_loading_view.setLoadingState("加载数据中...");
		JSONObject paramObj = new JSONObject();
		paramObj.put("lookType", 1);
		httpDataProvider.getUserMoneys(paramObj, new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				layout_loading_view.setFailState("加载失败，点击重试", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The retry click repeats the request, which itself sets the loading
						// state.
						getUserMoneys();
						layout_loading_view.setLoadingState("加载数据中...");
					}
				});
			}
			
			@Override
			public void complete(JSONObject data) {
				System.out.println("加载的财务数据:" + data.toJSONString());
				if(data != null){
					layout_loading_view.setSuccessState();
					JSONObject obj = data.getJSONObject("entity");
					if(obj != null){
						JSONObject cashObj = obj.getJSONObject("cash");
						// proamt fills the frozen-money field; the usable field is filled only
						// when the entity holds a cash object, from its amt.
						setTextViewValue(R.id.tv_freeze_money, obj.getFloat("proamt") + "元");
						if(cashObj != null){
							setTextViewValue(R.id.tv_useable_money, cashObj.getFloat("amt") + "元");
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void handleLoginRequest(int resultCode, Intent data) {
		super.handleLoginRequest(resultCode, data);
		if(resultCode != RESULT_OK){
			ActivitySkipUtil.skipMainActivity(this);
		}
	}
	
	@Override
	public void onWidgetClick(View v) {
		super.onWidgetClick(v);
		switch (v.getId()) {
		// Tapping a money label opens either the withdrawal screen or the ledger screen.
		case R.id.tv_money_deposit://提现
			ActivitySkipUtil.skipActivity(this, UserFinanceWithdrawActivity.class);
			break;
		case R.id.tv_money_budget://账本
			ActivitySkipUtil.skipActivity(this, UserFinanceBalanceActivity.class);
			break;

		default:
			break;
		}
	}
}
