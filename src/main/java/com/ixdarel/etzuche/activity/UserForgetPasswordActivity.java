/*
 * Lets a user reset the login password with a phone number and an SMS verification code, reusing
 * the registration layout with its tip hidden and its button relabeled. Tapping the code field
 * checks the number, locks the phone field, starts a 90-second countdown and requests a code; an
 * SMS receiver may fill the code in; tapping submit posts phone, code and new password. On success
 * the phone and password go back to the caller with RESULT_OK. The countdown and receiver are set
 * up in initWidget and loadDatas and released in onDestroy, which needs time to be non-null.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.PhoneNumberFormatInputUtil;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserForgetPasswordActivity extends ETBaseActivity{

		/**
		 * With click = true, taps reach onWidgetClick, which requests a code.
		 */
		@BindView(id = R.id.verify_code,click = true)
		private TextView verify_code;

		@BindView(id = R.id.et_register_password)
		private EditText et_register_password;

		@BindView(id = R.id.et_register_phone)
		private EditText et_register_phone;

		@BindView(id = R.id.bt_register,click = true)
		private Button bt_register;

		@BindView(id = R.id.et_register_vcode)
		private EditText et_register_vcode;

		private LoadingDialog load_dialog = null;

		/**
		 * Countdown that keeps the code field unclickable while a code is pending; cancelled on
		 * request failure and in onDestroy.
		 */
		private TimeCount time;

		/**
		 * Fills the code field from an incoming SMS from a 10690 sender whose body names the app, so
		 * the user need not type it.
		 */
		private BroadcastReceiver SMSBroadcastReceiver = new BroadcastReceiver() {



			@Override
			public void onReceive(Context arg0, Intent intent) {

				// An SMS_RECEIVED broadcast carries its message as raw PDUs; each is parsed and
				// tested on its own.
				Object[] pdus = (Object[]) intent.getExtras().get("pdus");//接收短信
				for (Object pdu : pdus) {
					SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
					String sender = smsMessage.getDisplayOriginatingAddress();
					//短信内容
					String content = smsMessage.getDisplayMessageBody();
					System.out.println("发送号码:"+sender);
					String VCode = getVCode(content);
					// The sender must contain "10690", the body "示例出行", and a six-digit code must be
					// found. Otherwise the field is left untouched.
					if (sender.contains("10690") && content.contains("示例出行") && VCode !=null && !TextUtils.isEmpty(VCode)) {
						et_register_vcode.setText(VCode);
						et_register_vcode.setSelection(VCode.length());
					}
				}

			}
		};

		/**
		 * Returns the last run of exactly six digits in str, or an empty string if there is none.
		 * The lookarounds reject runs inside longer numbers: for "code 123456, ref 7654321" every
		 * six-digit window of the seven-digit number touches another digit, so the result is
		 * 123456.
		 */
		private String getVCode(String str) {
			Pattern continuousNumberPattern = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
			Matcher m = continuousNumberPattern.matcher(str);
			String dynamicPassword = "";
			while (m.find()) {
				dynamicPassword = m.group();
			}
			return dynamicPassword;

		}

		private PhoneNumberFormatInputUtil phoneNumberFormat;

		@Override
		public void loadContentView() {
			setContentView(R.layout.activity_register);
		}

		@Override
		public void loadDatas() {
			IntentFilter filter = new IntentFilter();
			// Asks for the highest priority so this receiver is offered the broadcast ahead of
			// lower-priority ones.
			filter.setPriority(Integer.MAX_VALUE);
			filter.addAction("android.provider.Telephony.SMS_RECEIVED");
			registerReceiver(SMSBroadcastReceiver, filter);
			phoneNumberFormat = new PhoneNumberFormatInputUtil(et_register_phone);
			// A null or empty stored phone leaves the field blank.
			String phone = ETApplication.getUserPhone();
			if (phone!=null && !TextUtils.isEmpty(phone)) {
				et_register_phone.setText(phone);
				et_register_phone.setSelection(phone.length());
			}
		}

		@Override
		public void handleMsg(Message msg) {

		}

		@Override
		protected void onDestroy() {
			unregisterReceiver(SMSBroadcastReceiver);
			// Stops pending ticks from touching views after the activity is gone.
			time.cancel();
			super.onDestroy();
		}

		@Override
		public void initWidget() {
			setActionBarTitle("忘记密码");
			setViewVisibility(R.id.layout_register_tip, false);
			bt_register.setText("提交");
			phoneNumberFormat = new PhoneNumberFormatInputUtil(et_register_phone);
			// Lasts 90,000 ms with a tick every 1,000 ms, so the label counts down from about 90
			// seconds.
			time = new TimeCount(90000L, 1000L);
		}

		@Override
		public void onWidgetClick(View view) {
			super.onWidgetClick(view);
			switch (view.getId()) {
			case R.id.verify_code:
				getIdentifyingCode();
				break;
			case R.id.bt_register:
				setLoginPassword();
				break;
			}
		}

		private void setLoginPassword() {
			JSONObject param = new JSONObject();
			// The formatter supplies the number used in the request.
			param.put("phone", phoneNumberFormat.getPhoneNumber());
			param.put("vcode", et_register_vcode.getText().toString());
			param.put("passwd", et_register_password.getText().toString());
			httpDataProvider.setUserPassword(param, new HttpResponseHandler() {
				@Override
				public void failed(int err, String reason) {
					toastMessage("修改密码失败");
				}

				@Override
				public void complete(JSONObject data) {
					toastMessage("修改密码成功");
					// 返回登录界面,用新密码登录
					Intent intent = getIntent();
					intent.putExtra("phone", et_register_phone.getText().toString());
					intent.putExtra("password", et_register_password.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}

		@SuppressLint("NewApi")
		private void getIdentifyingCode() {
			String phone = phoneNumberFormat.getPhoneNumber();
			if (phone != null && !phone.isEmpty()) {
				if (phoneNumberFormat.checkPhone(phone)) {

					// The phone field stays locked until onFinish or the failure handler
					// re-enables it.
					et_register_phone.setEnabled(false);
					et_register_vcode.requestFocus();
					// The countdown starts before any reply arrives. complete does nothing, so on
					// success it simply runs out.
					time.start();

					httpDataProvider.getIdentifyingCode(phone, new HttpResponseHandler() {

						@Override
						public void failed(int errentiy, String msg) {
							toastMessage("获取验证码失败");
							verify_code.setText("重新验证");
							verify_code.setClickable(true);
							et_register_phone.setEnabled(true);
							// CountDownTimer.cancel does not call onFinish, so the label,
							// clickability and phone field are reset here by hand.
							time.cancel();
						}

						@Override
						public void complete(JSONObject arg0) {
						}
					});

				} else {
					toastMessage("输入的手机号码错误");
				}
			} else {
				toastMessage("请输入手机号码");
			}
		}

		/**
		 * Drives the code field's label: each tick shows seconds left, and the finish restores the
		 * retry label and unlocks the phone field.
		 */
		private class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				verify_code.setText("重新验证");
				verify_code.setClickable(true);
				et_register_phone.setEnabled(true);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				verify_code.setClickable(false);
				// Integer division truncates, so 45,800 ms left shows "45秒".
				verify_code.setText(millisUntilFinished / 1000 + "秒"); 
			}
		}

	}
