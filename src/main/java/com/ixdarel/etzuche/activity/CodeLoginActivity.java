/*
 * Lets the user log in with a phone number and an SMS verification code. loadDatas registers a
 * maximum-priority SMS receiver and reads login_type from the launching intent, and initWidget
 * builds a one-minute countdown and pre-fills the saved phone. Pressing the code button validates
 * the phone, locks the phone field, starts the countdown and requests a code, and a matching
 * incoming SMS fills the code field. Pressing login posts phone and code; when the app then
 * reports a logged-in state, the phone is saved and RESULT_OK goes back to the caller. A RESULT_OK
 * from the password screen is passed straight back the same way.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.uiutil.PhoneNumberFormatInputUtil;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeLoginActivity extends ETBaseActivity {
	
	@BindView(id=R.id.verify_code,click=true)
	private TextView verify_code;//获取验证码的按钮
	
	@BindView(id=R.id.et_login_phone)
	private EditText et_login_phone;//用户手机号码的输入框
	
	@BindView(id=R.id.et_login_userpassword)
	private EditText et_login_userpassword;//用户手机验证码
	
	@BindView(id=R.id.bt_login,click=true)
	private Button bt_login;//登录的按钮
	
	@BindView(id=R.id.tv_passwd_login,click=true)
	private TextView tv_passwd_login;//密码登陆的按钮
	
	@BindView(id=R.id.tv_forget_passwd,click=true)
	private TextView tv_forget_passwd;//用户忘记密码的提示按钮
	
	private int login_type = MarkUtils.DATA_VALUE_USER_LOGIN_BY_VCODE;//登陆类型,默认为2
	
	private TimeCount time;//执行倒计时的类变量
	
	private PhoneNumberFormatInputUtil phoneNumberUtil = null;//电话号码格式化的工具类对象
	
	private LoadingDialog load_dialog = null;//登录中的加载对话框
	
	/**
	 * For each PDU of an incoming SMS, a message whose sender contains a fixed prefix, whose body
	 * contains a fixed brand string and which yields a six-digit code fills the code field, with
	 * the cursor at the end. It then aborts the ordered broadcast, so lower-priority receivers
	 * don't get it.
	 */
	private BroadcastReceiver SMSBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            //拦截广播
        	Object messages[] = (Object[])intent.getExtras().get("pdus");
        	for(Object message:messages){
        		SmsMessage msg = SmsMessage.createFromPdu((byte[])message);
                String sender =  msg.getDisplayOriginatingAddress();//获取发送短信的号码
                String content =  msg.getDisplayMessageBody();//获取短信内容
                System.out.println("发送号码:" + sender);
                String vcode = getVCode(content);//得到验证码字符串
                // getVCode returns an empty string when no code is found, so the isEmpty check is
                // what rejects such messages.
                if(sender.contains("10690") && content.contains("示例科技") && (vcode!=null) && !TextUtils.isEmpty(vcode)){
                	et_login_userpassword.setText(vcode);
                	et_login_userpassword.setSelection(vcode.length());
                	this.abortBroadcast();
                }
        	}
        }
    };
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_vcode_login);
	}

	@Override
	public void loadDatas() {
		IntentFilter filter = new IntentFilter();
		// Maximum priority lets this receiver see the SMS before others, which is what makes
		// abortBroadcast in onReceive take effect; it stays registered until onDestroy.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
	    registerReceiver(SMSBroadcastReceiver,filter);
		Bundle data = getIntent().getExtras();
		if(data!=null){
			// getInt yields 0 for a missing key, so an absent or zero login_type falls back to the
			// code-login value.
			login_type = data.getInt("login_type");
			if(login_type==0){
				login_type = MarkUtils.DATA_VALUE_USER_LOGIN_BY_VCODE;
			}
		}
	}

	@Override
	public void initWidget() {
		setActionBarTitle("用户登录");
		// Ticks once a second for 60 seconds; see TimeCount for what each tick and the finish do
		// to the code button.
		time = new TimeCount(60000, 1000);//构造CountDownTimer对象
		phoneNumberUtil = new PhoneNumberFormatInputUtil(et_login_phone);//初始化具有格式的手机号码的输入的工具类
		// Pre-fills the phone saved after the last successful login in this screen.
		String phone = ETApplication.getUserPhone();
		if(phone != null && !TextUtils.isEmpty(phone)){
			et_login_phone.setText(phone);
			et_login_phone.setSelection(phone.length());
		}
	}

	@Override
	public void handleMsg(Message msg) {

	}
	
	/**
	 * 
	 * 功能:获取手机的验证码
	 * 参数:void
	 * 结果:void
	 */
	@SuppressLint("NewApi")
	private void getIdentifyingCode(){
		String phone = phoneNumberUtil.getPhoneNumber();
		if((phone==null) || (phone.isEmpty())){
			toastMessage("请输入手机号码");
		}else if(!phoneNumberUtil.checkPhone(phone)){
			toastMessage("输入的手机号码错误");
		}else{
			// Locks the phone field and starts the countdown before the request, so the number
			// can't change and the button can't be pressed again while a code is pending.
			et_login_phone.setEnabled(false);
			et_login_userpassword.requestFocus();
			time.start();//开始倒计时
			httpDataProvider.getIdentifyingCode(phone, new HttpResponseHandler() {
				
				@Override
				public void failed(int err, String reason) {
					// The countdown is cancelled, so onFinish won't run; this block restores the
					// same button and field state that onFinish would.
					toastMessage("获取验证码失败");
					verify_code.setText("重新验证");
					verify_code.setClickable(true);
					et_login_phone.setEnabled(true);
					time.cancel();
				}

				@Override
				public void complete(JSONObject data) {
				}
			});
		}
	}
	
	/**
	 * 
	 * 功能:用户通过验证码登陆的操作
	 * 参数:void
	 * 结果:void
	 */
	private void login(){
		String phone = phoneNumberUtil.getPhoneNumber();
		String vcode = et_login_userpassword.getText().toString();
		if((phone==null) || TextUtils.isEmpty(phone)){
			toastMessage("请输入手机号码");
		}else if((vcode == null) || TextUtils.isEmpty(vcode)){
			toastMessage("请输入验证码");
		}else{
			JSONObject param = new JSONObject();
			param.put("phone", phone);
			param.put("vcode", vcode);
			// The dialog is created on the first attempt and reused on later ones.
			if(load_dialog==null){
				load_dialog = new LoadingDialog(this);
				load_dialog.setDialogTip("登录中...");
			}
			load_dialog.show();
			httpDataProvider.login(param, new HttpResponseHandler() {
				
				@Override
				public void failed(int err, String reason) {
					load_dialog.dismiss();
					toastMessage("登录失败");
				}

				@Override
				public void complete(JSONObject data) {
					load_dialog.dismiss();
					toastMessage("登录成功");
					System.out.println("登陆返回数据:" + data.toJSONString());
					// A successful response alone isn't treated as a login; only when
					// ETApplication reports a logged-in state is the phone saved and RESULT_OK
					// returned.
					if(ETApplication.isLogin()){
						// Stores the field's text, which initWidget pre-fills on the next visit.
						ETApplication.setUserPhone(et_login_phone.getText().toString());//保存手机号的设备本地
						setResult(RESULT_OK);
						finish();
					}else{
						toastMessage("登录失败");
					}
				}
			});
		}
	}
	
	/**
	 * 
	 * 功能:进行验证码的自动匹配
	 * 参数:content 短信内容
	 * 结果:返回提取的验证码
	 */
	private String getVCode(String content){
		// Matches exactly six digits with no digit on either side, so "code 123456 ref 98765432"
		// yields only "123456". The loop keeps the last match, so with two six-digit runs the
		// later one wins, and with none the result is "".
		Pattern continuousNumberPattern = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
		Matcher m = continuousNumberPattern.matcher(content);
		String dynamicPassword = "";
		if(m != null){
			while (m.find()) {
				dynamicPassword = m.group();
			}
			return dynamicPassword;
		}
		return dynamicPassword;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in loadDatas; cancelling the timer stops tick callbacks from
		// touching views after the screen is gone.
		unregisterReceiver(SMSBroadcastReceiver);  
		time.cancel();
	}
	
	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch (view.getId()) {
		case R.id.bt_login://登录
			login();
			break;
			case R.id.verify_code://验证码
				getIdentifyingCode();
			break;
			case R.id.tv_passwd_login://密码登陆
				// Opened as the default code login, this starts the password LoginActivity for a
				// result; if this screen was itself opened from password login, finishing returns
				// to it rather than stacking another copy.
				if(login_type==MarkUtils.DATA_VALUE_USER_LOGIN_BY_VCODE){//启动可以登录的Activity
					Bundle data = new Bundle();
					data.putInt("login_type", MarkUtils.DATA_VALUE_USER_LOGIN_BY_VCODE);
					ActivitySkipUtil.skipActivityForResult(this, LoginActivity.class, MarkUtils.REQUEST_CODE_USER_LOGIN, data);
				}else if(login_type == MarkUtils.DATA_VALUE_USER_LOGIN_BY_PASSWORD){
					finish();
				}
			break;
			case R.id.tv_forget_passwd://忘记密码
				ActivitySkipUtil.skipActivityForResult(this, UserForgetPasswordActivity.class, 40, null);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Drives the code button: each tick shows the whole seconds left and keeps it unclickable, and
	 * the finish restores the retry label and unlocks the phone field.
	 */
	private class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			verify_code.setText("重新验证");
			verify_code.setClickable(true);
			et_login_phone.setClickable(true);
			et_login_phone.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verify_code.setClickable(false);
			// Integer division, so 45500 ms left shows as "45秒".
			verify_code.setText(millisUntilFinished / 1000 + "秒");
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful password login is passed through with RESULT_OK. super also sends this
		// request code to the base handleLoginRequest.
		if(requestCode == MarkUtils.REQUEST_CODE_USER_LOGIN && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

}
