/*
 * Shows a profile for either a car owner or a renter, chosen by user_type in the intent. Owners
 * arrive with rental statistics JSON and a Voiture, renters with an OrderInfo; each supplies the
 * user id that getUserInfo sends to the owner or renter info endpoint. On success showUserInfo
 * fills name, phone, avatar, address, registration date and per-type visibility, then
 * showUserJudgeInfo fills the three judgement counts. userId and order are kept in fields because
 * the click handlers for more judgements and for dialling the renter read them.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.widget.CircleImageView;

/**
 * 用户详细信息
 */
public class UserBriefActivity extends ETBaseActivity {

	@BindView(id=R.id.layout_loading_data)
	private LoadingDataView layout_loading = null;
	/**头像*/
	@BindView(id=R.id.civ_user_head)
	private CircleImageView civ_user_head;
	
	private OrderInfo order = null;
	/**
	 * The default -1 matches neither type, so nothing loads when the extra is missing.
	 */
	int USER_TYPE= -1;
	private int userId = -1;
	
	@Override
	public void loadContentView() {
		this.setContentView(R.layout.activity_user_brief);
	}

	
	
	@Override
	public void loadDatas() {
		Bundle data = this.getIntent().getExtras();
		if(data!=null){
			USER_TYPE = data.getInt("user_type");
			if(USER_TYPE==MarkUtils.DATA_VALUE_USER_TYPE_OWNER){//车主信息
				this.setActionBarTitle("车主简介");
				
				Voiture voiture = (Voiture) data.getSerializable("VOITURE_INFO");
				String rental_statics = data.getString("json_string");
				// When json_string is absent the statistics views keep their layout text; when
				// parsing gives no object, zeros are shown instead.
				if(rental_statics!=null){
					JSONObject rentalStatis = JSON.parseObject(rental_statics);
					if(rentalStatis!=null){
						int orderCnt = rentalStatis.getIntValue("orderCnt");//预约次数
						int successCnt = rentalStatis.getIntValue("successCnt");//成功出租次数
						int receive = 0;
						if(orderCnt>0){
							// Integer percent, truncated: orderCnt 7 and successCnt 5 give 500 / 7
							// = 71%; orderCnt 0 skips the division and shows 0%.
							receive=(successCnt*100)/orderCnt;
						}
						setTextViewValue(R.id.tv_car_schedule_info, orderCnt+"次预定");
						setTextViewValue(R.id.tv_car_success_info, successCnt+"次成功出租");
						setTextViewValue(R.id.tv_car_info, receive+"%接收率");
					}else{
						setTextViewValue(R.id.tv_car_schedule_info, "0次预定");
						setTextViewValue(R.id.tv_car_success_info, "0次成功出租");
						setTextViewValue(R.id.tv_car_info, "0%接收率");
					}
				}
				if(voiture!=null){
					setTextViewValue(R.id.tv_car_name, voiture.getBrand());
					getUserInfo(USER_TYPE, voiture.getMid());
				}
			}else if(USER_TYPE==MarkUtils.DATA_VALUE_USER_TYPE_RENTER){//租客信息
				this.setActionBarTitle("租客简介");
				order = (OrderInfo) data.getSerializable("order_info");
				if(order!=null){
					getUserInfo(USER_TYPE, order.getRentalUid());
				}
			}
		}
	}
	
	private void getUserInfo(int user_type,int user_id){
		// Stored before the request so the judgement list button uses this id even if loading
		// fails.
		this.userId = user_id;
		JSONObject paramObj = new JSONObject();
		if(user_type==MarkUtils.DATA_VALUE_USER_TYPE_OWNER){
			paramObj.put("ownerUid", user_id);
			httpDataProvider.getOwnerInfo(paramObj, new HttpResponseHandler() {
				@Override
				public void failed(int err, String reason) {
					layout_loading.setFailState("加载数据失败，点击重新加载", new OnClickListener() {
						@Override
						public void onClick(View v) {
							layout_loading.setLoadingState("加载数据，请稍等...");
							getUserInfo(user_type, user_id);
						}
					});
				}
				@Override
				public void complete(JSONObject data) {
					layout_loading.setSuccessState();
					System.out.println("车主简介信息:"+data.toJSONString());
					JSONObject json = data.getJSONObject("entity");
					if(json!=null){
						showUserInfo(json, user_type);
					}
				}
			});
		}else if(user_type==MarkUtils.DATA_VALUE_USER_TYPE_RENTER){
			paramObj.put("rentalUid", user_id);
			httpDataProvider.getRenterInfo(paramObj, new HttpResponseHandler() {
				@Override
				public void failed(int err, String reason) {
					layout_loading.setFailState("加载数据失败，点击重新加载", new OnClickListener() {
						@Override
						public void onClick(View v) {
							layout_loading.setLoadingState("加载数据，请稍等...");
							getUserInfo(user_type, user_id);
						}
					});
				}
				@Override
				public void complete(JSONObject data) {
					layout_loading.setSuccessState();
					JSONObject json = data.getJSONObject("entity");
					if(json!=null){
						showUserInfo(json, user_type);
					}
				}
			});
		}
	}
	
	@SuppressLint("NewApi")
	private void showUserInfo(JSONObject data,int user_type){
		//隐藏银行卡视图
		this.setViewVisibility(R.id.tv_user_bank_info, false);
		this.setViewVisibility(R.id.user_line04, false);
		
		String user_name = data.getString("userName");
		if(user_name==null||user_name.isEmpty()){
			this.setTextViewValue(R.id.tv_user_name, "未提交");
		}else{
			this.setTextViewValue(R.id.tv_user_name, user_name);
		}
		String user_phone = data.getString("phone");
		if(user_phone==null||user_phone.isEmpty()){
			this.setTextViewValue(R.id.tv_user_phone, "未提交");
		}else{
			this.setTextViewValue(R.id.tv_user_phone, user_phone);
		}
		String user_face = data.getString("faceIcon");
		// A relative faceIcon path gets the host URL prefixed; a value containing "://" is used as
		// is, and loadBitmap also receives the default icon resource.
		if(user_face!=null&&!user_face.isEmpty()&&!user_face.contains("://")){
			user_face = HttpUri.getHostUrl()+user_face;
		}
		httpDataProvider.loadBitmap(R.drawable.user_icon_default, user_face, civ_user_head);
		
		String address = data.getString("address");
		if(address!=null&&!address.equals("")){
			// Split on single spaces: "A B C" gives province A, city B, region C; two parts hide
			// the region; any other count hides province and city and shows the no-address
			// message. A null or empty address leaves all three untouched.
			String[] addr_info = address.split(" ");
			if(addr_info!=null){
				if(addr_info.length==3){
					setTextViewValue(R.id.tv_user_address_region, addr_info[2]);
					setTextViewValue(R.id.tv_user_address_city, addr_info[1]);
					setTextViewValue(R.id.tv_user_address_province, addr_info[0]);
				}else if(addr_info.length==2){
					setViewVisibility(R.id.tv_user_address_region, false);
					setTextViewValue(R.id.tv_user_address_city, addr_info[1]);
					setTextViewValue(R.id.tv_user_address_province, addr_info[0]);
				}else{
					setViewVisibility(R.id.tv_user_address_city, false);
					setViewVisibility(R.id.tv_user_address_province, false);
					setTextViewValue(R.id.tv_user_address_region, "用户没有提交地址信息");
				}
			}
		}
		Long createTime = data.getLong("createTime");
		if(createTime!=null){
			// createTime is divided by 1000 because the helper takes seconds.
			String register_time = CalendarHelper.getDateStringFromSeconds(createTime/1000);
			setTextViewValue(R.id.tv_user_register_time, register_time);
		}
		
		if(user_type==MarkUtils.DATA_VALUE_USER_TYPE_OWNER){//车主简介
			setViewVisibility(R.id.tv_user_driver_info, false);//隐藏驾照
			setViewVisibility(R.id.bt_link_renter, false);//隐藏联系租客
		}else if(user_type==MarkUtils.DATA_VALUE_USER_TYPE_RENTER){//租客简介
			setViewVisibility(R.id.layout_car_hoster_info, false);//隐藏基本车辆信息
			// order is set only in the renter branch of loadDatas, which is the only path that
			// requests renter info, so it is non-null here.
			int order_status = order.getStatus();
			// Statuses 7, 8 and 21 hide the contact button; any other status registers it for
			// clicks.
			if(order_status==7||
				order_status==8||
				order_status==21){
				setViewVisibility(R.id.bt_link_renter, false);
			}else{
				addClickView(R.id.bt_link_renter);
			}
		}
		
		// Uses the USER_TYPE field rather than the parameter; they agree because getUserInfo is
		// only called with USER_TYPE.
		showUserJudgeInfo(data, USER_TYPE);
	}
	
	private void showUserJudgeInfo(JSONObject obj,int type){
		if(obj!=null&&!obj.isEmpty()){
			JSONObject json = null;
			if(type==MarkUtils.DATA_VALUE_USER_TYPE_OWNER)
				json = obj.getJSONObject("ownerJudge");
			else if(type==MarkUtils.DATA_VALUE_USER_TYPE_RENTER)
				json = obj.getJSONObject("rentalJudge");
			if(json!=null&&!json.isEmpty()){
				// getIntValue gives 0 for missing keys; the counts go to judge01 (zambia), judge02
				// (flower) and judge03 (bad).
				int badCount = json.getIntValue("badCount");
				int flowerCount = json.getIntValue("flowerCount");
				int zambiaCount = json.getIntValue("zambiaCount");
				setTextViewValue(R.id.tv_judge01_info, zambiaCount+"");
				setTextViewValue(R.id.tv_judge02_info, flowerCount+"");
				setTextViewValue(R.id.tv_judge03_info, badCount+"");
			}
		}
	}
	
	@Override
	public void initWidget() {
		addClickView(R.id.bt_look_search);//查看更多评价
	}

	@Override
	public void handleMsg(Message msg) {
		
	}

	@Override
	public void onWidgetClick(View v) {
		super.onWidgetClick(v);
		switch (v.getId()) {
		case R.id.bt_look_search:{//评价信息
			Bundle data = new Bundle();
			data.putInt("user_type", USER_TYPE);
			data.putInt("user_id", userId);
			ActivitySkipUtil.skipActivity(this, UserJudgeListActivity.class, data);
		}break;
		case R.id.bt_link_renter:{//联系租客
			// ACTION_DIAL opens the dialer with the renter's number filled in; the button is
			// registered only in the renter view, so order is set.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+order.getRentalPhone()));
			startActivity(intent);
		}break;
		}
	}
	
	@Override
	protected void handleLoginRequest(int resultCode, Intent intent) {
		super.handleLoginRequest(resultCode, intent);
		if(resultCode==RESULT_OK){
			layout_loading.setLoadingState("加载数据中...");
			// After login the whole intent-driven load runs again, repeating the request for the
			// same user.
			loadDatas();
		}else{
			finish();
		}
	}
}
