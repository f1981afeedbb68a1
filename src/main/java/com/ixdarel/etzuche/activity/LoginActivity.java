/*
 * Password login screen. The account field is prefilled from the saved "login_phone" preference
 * and read through PhoneNumberFormatInputUtil; after validation, the number and password go to
 * httpDataProvider.login while a loading dialog shows. On success it stores the phone in
 * ETApplication, sets the "password_mark" preference and finishes with RESULT_OK. login_type,
 * taken from the intent extras, decides whether the code-login link opens CodeLoginActivity for a
 * result or simply finishes this screen. Results from the code-login and register screens are
 * forwarded: a successful code login closes this screen with RESULT_OK, and a registration's phone
 * and password are filled in and logged in at once.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.uiutil.PhoneNumberFormatInputUtil;
import com.ixdarel.etzuche.utils.SharedPreferencesUtils;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

/**用户登录界面**/
public class LoginActivity extends ETBaseActivity {

	//用户账号
	@BindView(id=R.id.et_login_useraccount)
	private EditText et_user_account;
	
	//用户登录密码
	@BindView(id=R.id.et_login_userpassword)
	private EditText et_user_password;
	
	//用户登录
	@BindView(id=R.id.bt_login,click=true)
	private Button bt_login;
	
	//忘记密码
	@BindView(id=R.id.tv_user_login_problem,click=true)
	private TextView tv_login_tip;
	
	//无账号注册
	@BindView(id=R.id.bt_goto_register,click=true)
	private Button bt_goto_register;
	/**
	 * Created on the first login attempt and reused on later attempts, so its tip text is set only
	 * once.
	 */
	private LoadingDialog load_dialog = null;
	
	//登录用户的手机号码验证
	private PhoneNumberFormatInputUtil phoneNumberUtil = null;
	
	/**
	 * Password mode is the default; loadDatas can replace it with the value from the starting
	 * intent.
	 */
	private int login_type = MarkUtils.DATA_VALUE_USER_LOGIN_BY_PASSWORD;
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void loadDatas() {
		Bundle data = this.getIntent().getExtras();
		if(data != null){
			// Bundle.getInt returns 0 when "login_type" is absent, so the 0 check below maps a
			// missing value back to password mode.
			login_type = data.getInt("login_type");
			if(login_type == 0){
				login_type = MarkUtils.DATA_VALUE_USER_LOGIN_BY_PASSWORD;
			}
		}
	}

	@Override
	public void initWidget() {
		this.setActionBarTitle("用户登录");
		// login reads the number through this helper, not straight from the field, so it must
		// exist before any click reaches login.
		phoneNumberUtil = new PhoneNumberFormatInputUtil(et_user_account);
		String user_account = SharedPreferencesUtils
				.getStringByKey(LoginActivity.this, "login_phone");
		// TextUtils.isEmpty already treats null as empty, so this check only moves the cursor to
		// the end of a real saved number.
		if(user_account != null && !TextUtils.isEmpty(user_account)){
			et_user_account.setText(user_account);
			et_user_account.setSelection(user_account.length());
		}
		// tv_vcode_login has no bound field with click=true, so it is added here to reach its case
		// in onWidgetClick.
		addClickView(R.id.tv_vcode_login);
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch(view.getId()){
		case R.id.bt_login://用户登录
			this.login();
			break;
		case R.id.tv_vcode_login:
			//用户手机动态码快捷登录
			if(login_type == MarkUtils.DATA_VALUE_USER_LOGIN_BY_PASSWORD){//从主页面跳转进来
				Bundle data = new Bundle();
				data.putInt("login_type", MarkUtils.DATA_VALUE_USER_LOGIN_BY_PASSWORD);
				ActivitySkipUtil.skipActivityForResult(LoginActivity.this, CodeLoginActivity.class, MarkUtils.REQUEST_CODE_USER_LOGIN,data);
			}else if(login_type == MarkUtils.DATA_VALUE_USER_LOGIN_BY_VCODE){
				LoginActivity.this.finish();
			}
			break;
		case R.id.tv_user_login_problem:
			//用户登录遇到问题,忘记登录密码
			ActivitySkipUtil.skipActivityForResult(LoginActivity.this,
					UserForgetPasswordActivity.class,40,null);
			break;
		case R.id.bt_goto_register://无账号注册
			gotoRegister();
			break;
		}
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	protected void login(){
		// Checks run in order (empty number, bad number, empty password); each failure shows a
		// toast and returns before any request or dialog.
		String user_account = phoneNumberUtil.getPhoneNumber();
		String user_password = et_user_password.getText().toString();
		if(user_account == null || user_account.isEmpty()){
			this.toastMessage("请输入手机号码");
			return;
		}else{
			System.out.println("手机号码:"+user_account);
			if(!phoneNumberUtil.checkPhone(user_account)){
				this.toastMessage("输入的手机号码不正确");
				return;
			}
		}
		if(user_password == null || user_password.isEmpty()){
			this.toastMessage("请输入密码");
			return;
		}
		System.out.println("手机号:" + user_account);
		JSONObject paramObj = new JSONObject();
		paramObj.put("phone", user_account);
		paramObj.put("passwd", user_password);
		// The dialog is shown before the request and dismissed in both callbacks, so it never
		// stays up after a reply.
		if(load_dialog == null){
			load_dialog = new LoadingDialog(this);
			load_dialog.setDialogTip("正在登录...");
		}
		load_dialog.show();
		httpDataProvider.login(paramObj, new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				load_dialog.dismiss();
				Toast.makeText(LoginActivity.this,
						"登录失败", Toast.LENGTH_SHORT).show();
				System.out.println("用户登录失败");
			}
			
			@SuppressLint("CommitPrefEdits")
			@SuppressWarnings("deprecation")
			@Override
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				//设置登录的手机号码
				ETApplication.setUserPhone(et_user_account.getText().toString());
				SharedPreferencesUtils.setBooleanByKey(LoginActivity.this, "password_mark", true);
				// The caller that started this screen for a result receives RESULT_OK; a failed
				// login leaves the screen open for another try.
				LoginActivity.this.setResult(RESULT_OK);
				LoginActivity.this.finish();
			}
		});
	}
	
	/**
	 * 跳转到用户注册页面
	 */
	private void gotoRegister(){
		ActivitySkipUtil.skipActivityForResult(LoginActivity.this, RegisterActivity.class,MarkUtils.REQUEST_CODE_REGISTER,null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Bundle data;
		String phone,password;
		switch(requestCode){
		// A successful code login also counts as a login here, so this screen passes RESULT_OK on
		// and closes.
		case MarkUtils.REQUEST_CODE_USER_LOGIN:
			if(resultCode == RESULT_OK){
				this.setResult(RESULT_OK);
				this.finish();
			}
			break;
		case MarkUtils.REQUEST_CODE_REGISTER:
			if(resultCode == RESULT_OK){
				// The registered phone and password are put into both fields, and login then runs
				// the same validation and request as a button press.
				data = intent.getExtras();
				if(data != null){
					phone = data.getString("phone");
					password = data.getString("password");
					et_user_account.setText(phone);
					et_user_account.setSelection(phone.length());
					
					et_user_password.setText(password);
					et_user_password.setSelection(password.length());
					
					this.login();
				}
			}
			break;
		}
	}
}
