/*
 * Registers a user with a phone number, an SMS code and a password. Tapping verify_code checks the
 * number, locks the phone field, starts a 90-second TimeCount countdown and requests a code; a
 * failed request or the countdown ending unlocks it again. A receiver registered in loadDatas and
 * removed in onDestroy reads incoming SMS and, for two fixed senders, writes the six-digit code
 * into the code field. register checks that all three fields are filled, posts them, and on
 * success returns phone and password to the caller with RESULT_OK.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.PhoneNumberFormatInputUtil;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends ETBaseActivity {

	@BindView(id = R.id.verify_code, click = true)
	private TextView tv_verify_code;

	@BindView(id = R.id.et_register_phone)
	private EditText et_register_phone;

	@BindView(id = R.id.et_register_vcode)
	private EditText et_register_vcode;

	@BindView(id = R.id.et_register_password)
	private EditText et_register_password;

	@BindView(id = R.id.tv_register_info, click = true)
	private TextView tv_register_info;

	@BindView(id = R.id.bt_register, click = true)
	private Button bt_register;

	private PhoneNumberFormatInputUtil phoneNumberUtil = null;

	private LoadingDialog load_dialog = null;

	/**
	 * Created in initWidget with a 90000 ms span and 1000 ms ticks; canceled on request failure
	 * and in onDestroy.
	 */
	private TimeCount time;

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void loadDatas() {
		// 注册广播接收器。用来获取短信
		IntentFilter filter = new IntentFilter();
		// Highest priority so this receiver runs ahead of others for the SMS broadcast, which it
		// may then abort.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		this.registerReceiver(SMSBroadcastReceiver, filter);
	}

	@Override
	public void initWidget() {
		setActionBarTitle("用户注册");
		phoneNumberUtil = new PhoneNumberFormatInputUtil(et_register_phone);
		// 验证码倒计时
		time = new TimeCount(90000L, 1000L);
	}

	@Override
	public void handleMsg(Message msg) {
	}

	/**
	 * 获取短信验证码
	 */
	@SuppressLint("NewApi")
	private void getIdentifyingCode() {
		String phone = phoneNumberUtil.getPhoneNumber();
		if (phone != null && !phone.isEmpty()) {
			// The phone field is locked and the countdown started only after the number passes
			// checkPhone.
			if (!phoneNumberUtil.checkPhone(phone)) {
				toastMessage("输入的手机号码错误");
			} else {
				et_register_phone.setEnabled(false);
				et_register_vcode.requestFocus();
				time.start();

				// complete does nothing, so the field stays locked until the countdown ends.
				httpDataProvider.getIdentifyingCode(phone, new HttpResponseHandler() {

					@Override
					public void failed(int err, String reason) {
						toastMessage("获取验证码失败");
						tv_verify_code.setText("重新验证");
						tv_verify_code.setClickable(true);
						et_register_phone.setEnabled(true);
						time.cancel();
					}

					@Override
					public void complete(JSONObject data) {
					}
				});
			}
		} else {
			toastMessage("请输入手机号码");
		}
	}

	/**
	 * 在短信中获取验证码的关键字
	 */
	private String getVCode(String str) {
		// Matches exactly six digits not touching another digit, e.g. "code 123456" yields
		// "123456" but "1234567" yields no match.
		Pattern continuousNumberPattern = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
		Matcher m = continuousNumberPattern.matcher(str);
		String dynamicPassword = "";
		// When several six-digit runs occur the last one wins; no match returns an empty string.
		while (m.find()) {
			dynamicPassword = m.group();
		}
		return dynamicPassword;
	}

	@SuppressLint("NewApi")
	private void register() {
		String phone = phoneNumberUtil.getPhoneNumber();
		String vcode = et_register_vcode.getText().toString();
		String password = et_register_password.getText().toString();
		// Checks run in field order and stop at the first empty one, so only one prompt is shown.
		if (phone == null || phone.isEmpty()) {
			toastMessage("请输入手机号码");
			return;
		}
		if (vcode == null || vcode.isEmpty()) {
			toastMessage("请输入验证码");
			return;
		}
		if (password == null || password.isEmpty()) {
			toastMessage("请输入密码");
			return;
		}
		JSONObject registerObj = new JSONObject();
		registerObj.put("phone", phone);
		registerObj.put("passwd", password);
		registerObj.put("vcode", vcode);
		if (load_dialog == null) {
			load_dialog = new LoadingDialog(this);
			load_dialog.setDialogTip("正在注册...");
		}
		if (!load_dialog.isShowing()) {
			load_dialog.show();
		}
		httpDataProvider.register(registerObj, new HttpResponseHandler() {
			@Override
			public void failed(int errorId, String errorMsg) {
				toastMessage("注册失败");
				load_dialog.dismiss();
			}

			@Override
			public void complete(JSONObject data) {
				toastMessage("注册成功");
				load_dialog.dismiss();
				Intent intent = getIntent();
				Bundle datas = new Bundle();
				// Result extras are read again from the field text rather than reusing the values
				// that were posted.
				datas.putString("phone", et_register_phone.getText().toString());
				datas.putString("password", et_register_password.getText().toString());
				intent.putExtras(datas);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**领取验证码计时**/

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Countdown end restores the button text and unlocks the phone field, matching the
			// failure path.
			tv_verify_code.setText("重新验证");
			tv_verify_code.setClickable(true);
			et_register_phone.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_verify_code.setClickable(false);
			// Integer division truncates, e.g. 45600 ms left shows "45秒".
			tv_verify_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch (view.getId()) {
		case R.id.verify_code:
			getIdentifyingCode();
			// This runs after getIdentifyingCode, whose success path has already moved focus to
			// the code field and disabled the phone field.
			et_register_phone.requestFocus();
			et_register_phone.setFocusable(true);
			break;
		case R.id.bt_register:
			register();
			break;
		case R.id.tv_register_info:
			Bundle data = new Bundle();
			data.putString("web_title", "随易租车服务协议");
			// The agreement page address is built from the configured host URL.
			data.putString("web_url", HttpUri.getHostUrl() + "/suiYiZuChe_html/userServiceAgreement.html");
			ActivitySkipUtil.skipActivity(this, WebViewActivity.class, data);
			break;
		default:
			break;
		}
	}

	/*
	 * 截取短信中的验证码
	 */
	private BroadcastReceiver SMSBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Each PDU is parsed and matched on its own, so a message split across PDUs is checked
			// part by part.
			Object[] pdus = (Object[]) bundle.get("pdus");
			SmsMessage smsMessage;

			String sender;
			String content;
			String vcode;
			for (Object p : pdus) {
				byte[] pdu = (byte[]) p;
				smsMessage = SmsMessage.createFromPdu(pdu);
				sender = smsMessage.getDisplayOriginatingAddress(); // 发送短信的手机号码
				content = smsMessage.getDisplayMessageBody(); // 短信内容
				System.out.println("发送号码:" + sender);
				vcode = getVCode(content); // 获取短信验证码

				// Only these two senders fill the code field and stop further delivery; other
				// messages pass through untouched.
				if (sender.equals("10690258380846240325") || sender.equals("10690501387386240325")) {
					et_register_vcode.setText(vcode);
					// Places the cursor after the inserted code.
					et_register_vcode.setSelection(vcode.length());
					abortBroadcast(); // 阻止短信继续传递
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in loadDatas and stops the timer so its callbacks no
		// longer touch this activity's views.
		unregisterReceiver(SMSBroadcastReceiver);
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
}
