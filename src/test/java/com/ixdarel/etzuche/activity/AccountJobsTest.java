/*
 * Robolectric tests of the account screens: registering, logging in with a password or with a code
 * sent by SMS, resetting a forgotten password, and the input checks. Codes are taken from the stub
 * server through Servers.lastCode and delivered to the app by sms, which builds a raw SMS PDU and
 * sends it as the system's ordered SMS broadcast. Screens chain, with MainActivity opening
 * LoginActivity and that opening the other screens, and each finished screen's result is handed
 * back in turn before the user center is checked by assertUserCenter.
 */
package com.ixdarel.etzuche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.JobTest;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.stubs.Servers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Account: register, log in with a password or an SMS code, a forgotten password. */
public class AccountJobsTest extends JobTest {

	/**
	 * The action the app's SMS receiver listens for; sms sends it and the filter test registers
	 * for it.
	 */
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * A sender whose messages the code screens read, as the tests using it show.
	 */
	private static final String SENDER = "10690258380846240325";

	@Test
	public void registerWithTheCodeFromTheSmsThenLoggedIn() throws Exception {
		MainActivity main = launch(MainActivity.class);
		LoginActivity login = loginFromUserCenter(main);
		click(login, R.id.bt_goto_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		String phone = newPhone();
		type(register, R.id.et_register_phone, phone);
		click(register, R.id.verify_code);
		waitFor(() -> Servers.lastCode(phone) != null);
		TextView countdown = register.findViewById(R.id.verify_code);
		// Right after a code is requested, the button shows a 90-second countdown and can't be
		// tapped.
		assertEquals("90秒", countdown.getText().toString());
		assertFalse(countdown.isClickable());
		sms(SENDER, "您的注册验证码是" + Servers.lastCode(phone) + "，请在90秒内输入。");
		assertEquals(Servers.lastCode(phone), text(register, R.id.et_register_vcode));
		// Once the 90 seconds have run on the main looper, the button offers to send the code
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals("重新验证", countdown.getText().toString());
		type(register, R.id.et_register_password, "secret1");
		click(register, R.id.tv_register_info);
		WebViewActivity agreement = next(register, WebViewActivity.class);
		String url = shadowOf((WebView) agreement.findViewById(R.id.wv_webview)).getLastLoadedUrl();
		assertEquals(HttpUri.getHostUrl() + "/suiYiZuChe_html/userServiceAgreement.html", url);
		// The agreement page is fetched from the loaded URL and must contain the agreement title.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("服务协议"));
		click(register, R.id.bt_register);
		waitFor(register::isFinishing);
		answer(login, register);
		waitFor(login::isFinishing);
		answer(main, login);
		assertUserCenter(main, phone);
	}

	@Test
	public void logInWithPasswordThenTheSessionTravelsAsCookie() {
		String phone = newPhone();
		register(phone, "secret1");
		MainActivity main = launch(MainActivity.class);
		LoginActivity login = loginFromUserCenter(main);
		type(login, R.id.et_login_useraccount, phone);
		type(login, R.id.et_login_userpassword, "wrong1");
		click(login, R.id.bt_login);
		// A wrong password gets the server's message with its code 204, and the app stays logged
		// out.
		waitFor(() -> ShadowToast.showedToast("手机号或密码错误(204)"));
		assertFalse(ETApplication.isLogin());
		type(login, R.id.et_login_userpassword, "secret1");
		click(login, R.id.bt_login);
		waitFor(login::isFinishing);
		answer(main, login);
		assertUserCenter(main, phone);
		assertTrue(HttpUri.URI_LOGIN.startsWith("https://") && HttpUri.URI_USER_WALLET.startsWith("https://"));
		AtomicReference<String> wallet = new AtomicReference<>();
		// A wallet request after login must be accepted. The failed branch stores the server's
		// message, so a rejected session shows in the assertion text.
		main.getHttpDataProvider().getUserMoneys(new JSONObject(), new HttpResponseHandler() {
			public void complete(JSONObject data) {
				wallet.set("ok");
			}

			public void failed(int code, String message) {
				wallet.set(message);
			}
		});
		waitFor(() -> wallet.get() != null);
		assertEquals("ok", wallet.get());
	}

	@Test
	public void logInWithTheSmsCode() {
		String phone = newPhone();
		register(phone, "secret1");
		// The code sent during registration, kept so the test can wait for a new code rather than
		// this one.
		String used = Servers.lastCode(phone);
		MainActivity main = launch(MainActivity.class);
		LoginActivity login = loginFromUserCenter(main);
		click(login, R.id.tv_vcode_login);
		CodeLoginActivity codeLogin = next(login, CodeLoginActivity.class);
		type(codeLogin, R.id.et_login_phone, phone);
		click(codeLogin, R.id.verify_code);
		waitFor(() -> !used.equals(Servers.lastCode(phone)));
		sms(SENDER, "【示例科技】您的登录验证码是" + Servers.lastCode(phone) + "。");
		assertEquals(Servers.lastCode(phone), text(codeLogin, R.id.et_login_userpassword));
		click(codeLogin, R.id.bt_login);
		waitFor(codeLogin::isFinishing);
		answer(login, codeLogin);
		// The login screen closes itself as soon as the code login's result comes back.
		assertTrue(login.isFinishing());
		answer(main, login);
		assertUserCenter(main, phone);
	}

	@Test
	public void forgottenPasswordThenLoggedInWithTheNewOne() {
		String phone = newPhone();
		register(phone, "secret1");
		String used = Servers.lastCode(phone);
		MainActivity main = launch(MainActivity.class);
		LoginActivity login = loginFromUserCenter(main);
		click(login, R.id.tv_user_login_problem);
		UserForgetPasswordActivity forget = next(login, UserForgetPasswordActivity.class);
		type(forget, R.id.et_register_phone, phone);
		click(forget, R.id.verify_code);
		waitFor(() -> !used.equals(Servers.lastCode(phone)));
		assertEquals("90秒", text(forget, R.id.verify_code));
		// The new-password field stays usable while the countdown runs.
		assertTrue(forget.findViewById(R.id.et_register_password).isEnabled());
		sms(SENDER, "【示例出行】您的验证码是" + Servers.lastCode(phone) + "。");
		assertEquals(Servers.lastCode(phone), text(forget, R.id.et_register_vcode));
		type(forget, R.id.et_register_password, "secret2");
		click(forget, R.id.bt_register);
		waitFor(forget::isFinishing);
		answer(login, forget);
		waitFor(login::isFinishing);
		answer(main, login);
		assertUserCenter(main, phone);
	}

	@Test
	public void screensCheckPhoneCodeAndPasswordFirst() {
		String phone = newPhone();
		register(phone, "secret1");
		RegisterActivity register = launch(RegisterActivity.class);
		click(register, R.id.verify_code);
		// The checks run in order: the phone before sending a code, then the code, then the
		// password, each with its own toast.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_register_phone, phone);
		click(register, R.id.bt_register);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_register_vcode, "123456");
		click(register, R.id.bt_register);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		LoginActivity login = launch(LoginActivity.class);
		// Eleven digits but not taken as a phone number by the login screen.
		type(login, R.id.et_login_useraccount, "12345678901");
		type(login, R.id.et_login_userpassword, "secret1");
		click(login, R.id.bt_login);
		assertEquals("输入的手机号码不正确", ShadowToast.getTextOfLatestToast());
		CodeLoginActivity codeLogin = launch(CodeLoginActivity.class);
		type(codeLogin, R.id.et_login_phone, "1391234");
		click(codeLogin, R.id.verify_code);
		assertEquals("输入的手机号码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(codeLogin.findViewById(R.id.et_login_phone).isEnabled());
		UserForgetPasswordActivity forget = launch(UserForgetPasswordActivity.class);
		type(forget, R.id.et_register_phone, phone);
		type(forget, R.id.et_register_password, "secret2");
		click(forget, R.id.bt_register);
		// No code was entered, so the server refuses with 203 and the screen stays open.
		waitFor(() -> ShadowToast.showedToast("验证码错误(203)"));
		assertFalse(forget.isFinishing());
	}

	@Test
	public void registerTakesTheSixDigitCodeOnlyFromItsSenders() {
		RegisterActivity register = launch(RegisterActivity.class);
		List<Intent> passedOn = new ArrayList<>();
		register.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				passedOn.add(intent);
			}
		}, new IntentFilter(SMS_RECEIVED));
		// A message from another sender is ignored, and the broadcast goes on to the next
		// receiver.
		sms("10086", "您的验证码是123456");
		assertEquals("", text(register, R.id.et_register_vcode));
		assertEquals(1, passedOn.size());
		// Only the six-digit run is taken, not the seven-digit one. The receiver then stops the
		// ordered broadcast, so the count stays at one.
		sms("10690501387386240325", "验证码654321，订单号1234567");
		assertEquals("654321", text(register, R.id.et_register_vcode));
		assertEquals(1, passedOn.size());
	}

	/**
	 * Tapping the user center tab while logged out opens the login screen.
	 */
	private static LoginActivity loginFromUserCenter(MainActivity main) {
		click(main, R.id.rb_user_center);
		return next(main, LoginActivity.class);
	}

	/** Logged in: the user is cached and the user center tab shows it. */
	private static void assertUserCenter(MainActivity main, String phone) {
		// The user center page is built only after login, so the test waits for its name view.
		waitFor(() -> main.findViewById(R.id.tv_user_name) != null);
		assertEquals(phone, ETApplication.getUserInfo().getString("phone"));
		// The name shows the first three and last four digits, for example 12345678901 becomes
		// 123****8901.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(main, R.id.tv_user_name));
	}

	/** An SMS as the radio delivers it: an SMS-DELIVER PDU (UCS-2 text), sent as an ordered broadcast. */
	private static void sms(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The byte after the first two is the sender's digit count, not its byte count.
		pdu.writeBytes(new byte[] { 0, 4, (byte) sender.length(), (byte) 0x81 });
		// Digits are packed two to a byte in swapped order, with F padding an odd count. For
		// example, "10086" becomes "10086F" and then the bytes 0x01, 0x80, 0xF6.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int index = 0; index < digits.length(); index += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(index + 1) + digits.charAt(index), 16));
		}
		pdu.writeBytes(new byte[] { 0, 8, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23 });
		// UTF-16 big-endian takes two bytes per character; the single length byte written next
		// keeps only the low eight bits.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		Intent intent = new Intent(SMS_RECEIVED).putExtra("pdus", new byte[][] { pdu.toByteArray() }).putExtra("format", "3gpp");
		// Sent ordered so a receiver that takes the code can stop it from reaching later
		// receivers.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
		// Running the main looper makes the receivers fill in the fields before the caller checks
		// them.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
