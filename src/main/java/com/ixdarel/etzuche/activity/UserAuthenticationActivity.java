/*
 * Shows a user's verification progress for one of two user types and sends each tapped row to the
 * screen that completes that item. loadDatas reads the user type from the intent, sizes
 * authenItems and calls getUserInfo. Its success callback stores userInfo and calls
 * showUserAuthentication, which marks each row's state and registers rows for clicks; for owners
 * it then fetches the owner's cars, and getShareVoituresState folds them into the authentication
 * field. onActivityResult updates rows and flags after a sub-screen returns OK, and back reports
 * RESULT_OK only when every flag in authenItems is true.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.view.LoadingDataView;

/**
 * 实名认证
 */
public class UserAuthenticationActivity extends ETBaseActivity {

	@BindView(id = R.id.layout_loading)
	private LoadingDataView loadView;
	
	/**身份证认证*/
	@BindView(id=R.id.tv_driver_idcard_authentication)
	private TextView tv_driver_idcard_authentication;
	/**驾驶证认证*/
	@BindView(id=R.id.tv_driver_drivercard_authentication)
	private TextView tv_driver_drivercard_authentication;
	/**银行卡认证*/
	@BindView(id=R.id.tv_driver_bankcard_authentication)
	private TextView tv_driver_bankcard_authentication;
	
	/**
	 * Stays 0 when the intent carries no extras; it picks both the length of authenItems and which
	 * branch the second row's click takes.
	 */
	private int USER_TYPE;
	
	private Drawable ic_ok;
	private Drawable ic_enter;
	/**
	 * One flag per item: for renters index 0 is ID card, 1 driving licence and 2 bank card; owners
	 * get a single flag for the ID card only. It is allocated only in loadDatas, for the two known
	 * user types.
	 */
	private boolean[] authenItems = null;
	private JSONObject userInfo = null;//用户信息，用于传递给进行图片验证的模块
	/**
	 * -1 means no car uploaded, 0 uploaded but none verified, 1 at least one verified; set from
	 * getShareVoituresState and forced to 0 after a successful share.
	 */
	private int authentication = -1;//车辆验证状态
	/**
	 * Becomes true only after the car share screen returns OK, and is passed back as refresh_mark
	 * when the owner later taps the car row.
	 */
	private boolean isRefresh = false;//返回时是否需要刷新
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_user_authentication);
		// Both icons are loaded once here so showUserAuthentication and the car-state callback can
		// reuse them as row end icons.
		ic_ok = getResources().getDrawable(R.drawable.ok_icon_bg);
		ic_enter = getResources().getDrawable(R.drawable.enter_icon);
	}

	@Override
	public void loadDatas() {
		
		Bundle data = this.getIntent().getExtras();
		if(data!=null){
			USER_TYPE = data.getInt("user_type");
			// Renters track three items; owners track one, and their second row is relabelled for
			// car verification.
			if(USER_TYPE==MarkUtils.DATA_VALUE_USER_TYPE_RENTER){//驾驶认证
				this.setActionBarTitle("租客认证");
				setTextViewValue(R.id.tv_authentication_tip, "亲，认证完成以后，就可以租车了哦");
				authenItems = new boolean[3];
			}else if(USER_TYPE==MarkUtils.DATA_VALUE_USER_TYPE_OWNER){//身份验证
				this.setActionBarTitle("车主认证");
				authenItems = new boolean[1];
				setTextViewValue(R.id.tv_authentication_tip, "认证身份后，你就可以将车辆共享到平台上了");
				setTextViewValue(R.id.tv_authentication_item, "车辆认证");
			}
			// Called only inside the null check, so without extras nothing is requested.
			getUserInfo(USER_TYPE);
		}
	}
	
	/**显示认证**/
	@SuppressLint("NewApi")
	private void showUserAuthentication(int user_type,JSONObject user_info){
		if(user_info!=null){
			// The Boolean wrapper is null when the key is absent, so the null check comes before
			// unboxing.
			Boolean idcardAuthed = user_info.getBoolean("idcardAuthed");
			if(idcardAuthed!=null&&idcardAuthed==true){
				tv_driver_idcard_authentication.setText("已认证");
				tv_driver_idcard_authentication.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_ok, null);
				authenItems[0] = true;
			}else{
				tv_driver_idcard_authentication.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_enter, null);
				String idcard = user_info.getString("idcardFront");
				// A non-empty idcardFront means photos were submitted and are under review; that
				// counts as done for back(), while the row stays clickable so photos can be
				// replaced.
				if(idcard!=null&&!idcard.isEmpty()){
					tv_driver_idcard_authentication.setText("审核中，可点击修改照片");
					authenItems[0] = true;
				}
				addClickView(R.id.layout_idcard_authentication);
			}
			
			if(user_type==MarkUtils.DATA_VALUE_USER_TYPE_RENTER){
				Boolean drivingAuthe = user_info.getBoolean("drivingAuthed");
				if(drivingAuthe!=null&&drivingAuthe==true){
					tv_driver_drivercard_authentication.setText("已认证");
					tv_driver_drivercard_authentication.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_ok, null);
					authenItems[1] = true;
				}else{
					tv_driver_drivercard_authentication.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_enter, null);
					String driverLicense = user_info.getString("driverLicense");
					if(driverLicense!=null&&!driverLicense.isEmpty()){
						tv_driver_drivercard_authentication.setText("审核中,可点击修改照片");
						authenItems[1] = true;
					}
					addClickView(R.id.layout_driving_license_authentication);
				}
				// The bank card counts as bound whenever bankCard is non-empty, but the row is
				// registered for clicks in both cases.
				String bankCard = user_info.getString("bankCard");
				if(bankCard!=null&&!bankCard.isEmpty()){
					tv_driver_bankcard_authentication.setText("已绑定");
					authenItems[2] = true;
				}
				addClickView(R.id.layout_credit_card_authentication);
				
			}else if(user_type==MarkUtils.DATA_VALUE_USER_TYPE_OWNER){//车辆认证
				// For owners the second row opens the car flow; its text is filled later by
				// getUserVoitureState, and authenItems[1] is never touched because the array has
				// length 1.
				addClickView(R.id.layout_driving_license_authentication);
				String uid = ETApplication.getLoginUserId();
				getUserVoitureState(uid);
			}
			
		}
	}
	
	/**加载用户信息**/
	private void getUserInfo(int user_type){
		String uid = ETApplication.getLoginUserId();
		// Each failure path offers a retry that re-enters this method with the same type, so one
		// request goes out per tap.
		this.httpDataProvider.getUserInfoByUid(uid, new HttpResponseHandler() {
			@Override
			public void failed(int err, String reason) {
				loadView.setFailState("后台接口访问错误，加载数据失败，点击重试", new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadView.setLoadingState("加载数据中...");
						getUserInfo(user_type);
					}
				});
			}
			@Override
			public void complete(JSONObject data) {
				// Only errCode 0 counts as success; the entity object is kept as userInfo so it
				// can be forwarded to the verification screens.
				if(data!=null&&data.getInteger("errCode")==0){
					loadView.setSuccessState();
					userInfo = data.getJSONObject("entity");
					showUserAuthentication(user_type, userInfo);
				}else{
					loadView.setFailState("加载失败", new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadView.setLoadingState("加载数据中...");
							getUserInfo(user_type);
						}
					});
				}
			}
		});
	}
	
	/**判断用户车辆认证状态**/
	private void getUserVoitureState(String uid){
		JSONObject paramObj = new JSONObject();
		paramObj.put("mid", uid);
		// Affects only the second row's text and the authentication field; on failure
		// authentication stays -1, so a tap opens the share screen.
		this.getHttpDataProvider().getOwnerVoitures(paramObj, new HttpResponseHandler() {
			@Override
			public void failed(int err, String reason) {
				setTextViewValue(R.id.tv_driver_drivercard_authentication, "访问后台接口错误，获取认证信息失败");
			}
			@SuppressLint("NewApi")
			@Override
			public void complete(JSONObject data) {
				authentication = getShareVoituresState(data);
				tv_driver_drivercard_authentication.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_enter, null);
				if(authentication==-1){
					setTextViewValue(R.id.tv_driver_drivercard_authentication, "未上传车辆");
				}else if(authentication==0){
					setTextViewValue(R.id.tv_driver_drivercard_authentication, "已上传，等待审核");
				}else if(authentication==1){
					setTextViewValue(R.id.tv_driver_drivercard_authentication, "已认证");
				}
			}
		});
	}
	
	/**判断车辆认证信息**/
	private int getShareVoituresState(JSONObject json){
		// Example: missing entity or an empty array gives -1; three cars with none verified gives
		// 0; any verified car gives 1, and later unverified cars do not lower it again.
		int mark = -1;
		if(json!=null){
			JSONArray jsonArray = json.getJSONArray("entity");
			if(jsonArray!=null){
				int size = jsonArray.size();
				if(size>0){
					mark = 0;
				}
				for(int i=0;i<size;i++){
					Voiture obj = jsonArray.getObject(i, Voiture.class);
					// A null verified flag is treated as unverified.
					if(obj.getVerified()!=null&&obj.getVerified()){
						mark = 1;
					}
				}
			}
		}
		return mark;
	}
	
	@Override
	public void initWidget() {
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	public void onWidgetClick(View v) {
		super.onWidgetClick(v);
		switch (v.getId()) {
			case R.id.layout_idcard_authentication:{//身份认证
				Bundle data = new Bundle();
				data.putInt("authentication_type", MarkUtils.DATA_VALUE_AUTHENTICATION_IDCARD);
				if(userInfo!=null&&!userInfo.isEmpty())
					data.putString("user_info", userInfo.toJSONString());
				ActivitySkipUtil.skipActivityForResult(this, AuthenticationActivity.class, MarkUtils.REQUEST_CODE_USER_AUTHENTICATION_IDCARD, data);
			}break;
			case R.id.layout_driving_license_authentication:{//驾驶证认证
				// An owner whose car is already uploaded (state 0 or 1) closes this screen with
				// RESULT_OK and refresh_mark instead of opening the share screen again.
				if(USER_TYPE==MarkUtils.DATA_VALUE_USER_TYPE_OWNER){//车辆共享认证
					if(authentication>=0){
						Intent intent = new Intent();
						intent.putExtra("refresh_mark", isRefresh);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						ActivitySkipUtil.skipActivityForResult(this, VoitureShareActivity.class, MarkUtils.REQUEST_CODE_SHARE_CAR, null);
					}
				}else{//驾驶证认证
					Bundle data = new Bundle();
					data.putInt("authentication_type", MarkUtils.DATA_VALUE_AUTHENTICATION_DRIVER_LICENSE);
					if(userInfo!=null&&!userInfo.isEmpty())
						data.putString("user_info", userInfo.toJSONString());
					ActivitySkipUtil.skipActivityForResult(this, AuthenticationActivity.class, MarkUtils.REQUEST_CODE_USER_AUTHENTICATION_DRIVER_LICENSE, data);
				}
			}break;
			case R.id.layout_credit_card_authentication:{//信用卡认证
				Bundle data = new Bundle();
				data.putInt("authentication_type", 0);
				ActivitySkipUtil.skipActivityForResult(this, BankCardAddActivity.class, MarkUtils.REQUEST_CODE_ADD_BANKCARD, data);
			}break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// userInfo is reloaded from the application copy so the next sub-screen gets current data;
		// the request code then picks which row switches to under review.
		if(resultCode==RESULT_OK){// 更新userInfo
			userInfo = ETApplication.getUserInfo();
			switch (requestCode) {
			case MarkUtils.REQUEST_CODE_USER_AUTHENTICATION_IDCARD:{
				tv_driver_idcard_authentication.setText("审核中");
				authenItems[0] = true;
			}break;
			case MarkUtils.REQUEST_CODE_USER_AUTHENTICATION_DRIVER_LICENSE:{
				tv_driver_drivercard_authentication.setText("审核中");
				authenItems[1] = true;
			}break;
			case MarkUtils.REQUEST_CODE_ADD_BANKCARD:{
				tv_driver_bankcard_authentication.setText("已绑定");
				authenItems[2] = true;
			}break;
			case MarkUtils.REQUEST_CODE_SHARE_CAR:{
				// State 0 means a later tap on the car row finishes this screen with refresh_mark
				// true.
				authentication = 0;
				isRefresh = true;
				setTextViewValue(R.id.tv_driver_drivercard_authentication, "已上传，等待审核");
			}break;
			default:
				break;
			}
		}
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent intent) {
		super.handleLoginRequest(resultCode, intent);
		// After a successful login the data is reloaded; otherwise the user is sent to the main
		// screen.
		if(resultCode==RESULT_OK){
			loadView.setLoadingState("加载数据中...");
			getUserInfo(USER_TYPE);
		}else{
			ActivitySkipUtil.skipMainActivity(this);
		}
	}
	
	@Override
	protected void back() {
		// Example: renter flags {true, true, false} leave auth false and no result is set; an
		// owner with {true} gets RESULT_OK.
		boolean auth = true;
		for(int i=0;i<authenItems.length;i++){
			if(authenItems[i]==false)
				auth = false;
		}
		if(auth){
			UserAuthenticationActivity.this.setResult(RESULT_OK);
		}
		finish();
	}

}
