package com.ixdarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.activity.LoginActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.stubs.Servers;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/** Base of the job tests: the stand-in servers, the main looper run until answers are in, screens started as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

	@BeforeClass
	public static void startServers() {
		Servers.start();
	}

	/** Runs the main looper until the condition holds (network answers arrive from other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper a while, for screens that settle without a visible sign. */
	public static void settle() {
		for (int round = 0; round < 10; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Opens the screen the given one started last, checking it is of the expected class. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return launch(expected, intent);
	}

	public static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
		view.performClick();
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** A new phone number, unused on the stand-in server in this run. */
	public static String newPhone() {
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
	}

	/** Posts a form to the stand-in rental server as another client would (the other side of a job). */
	public static JSONObject post(String session, String path, String... form) {
		try {
			StringBuilder body = new StringBuilder();
			for (int index = 0; index < form.length; index += 2) {
				body.append(index == 0 ? "" : "&").append(form[index]).append('=')
						.append(URLEncoder.encode(form[index + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/carrental" + path).openConnection();
			connection.setDoOutput(true);
			if (session != null) {
				connection.setRequestProperty("Cookie", "JSESSIONID=" + session);
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers a user on the stand-in server, as the register screen does, and returns the session of its login. */
	public static String register(String phone, String password) {
		post(null, "/user/vcode", "phone", phone);
		String code = Servers.lastCode(phone);
		post(null, "/user/register", "param", "{\"phone\":\"" + phone + "\",\"passwd\":\"" + password + "\",\"vcode\":\"" + code + "\"}");
		return post(null, "/user/login", "param", "{\"phone\":\"" + phone + "\",\"passwd\":\"" + password + "\"}").getString("SKey");
	}

	/** A registered user logged in through the login screen; returns the phone. */
	public static String loggedInUser() {
		String phone = newPhone();
		register(phone, "secret1");
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_login_useraccount, phone);
		type(login, R.id.et_login_userpassword, "secret1");
		click(login, R.id.bt_login);
		waitFor(() -> ETApplication.getUserInfo() != null);
		return phone;
	}

	/** A car the owner of the session shares, placed, priced, with photos and papers, so search shows it; returns its cid. */
	public static int newCar(String session, double latitude, double longitude, int dayprice) {
		JSONObject car = JSON.parseObject("{\"brand\":\"大众\",\"series\":\"朗逸\",\"style\":\"1.6L自动舒适版\",\"cc\":16,"
				+ "\"gearbox\":\"自动挡\",\"year\":2014,\"travelkm\":\"3万公里\"}");
		car.put("plate", "湘A" + newPhone().substring(6));
		car.put("cid", post(session, "/voiture/add", "param", car.toJSONString()).getJSONObject("entity").get("cid"));
		car.putAll(JSON.parseObject("{\"location\":\"长沙市芙蓉区五一大道\",\"hourprice\":20,\"monprice\":3000,\"daylimitkm\":200,"
				+ "\"photo1\":\"/upload/car1.jpg\",\"photo2\":\"/upload/car2.jpg\",\"drivinglicense\":\"/upload/dl.jpg\","
				+ "\"compulsoryinsurance\":\"/upload/ci.jpg\",\"policy\":\"\"}"));
		car.put("latitude", latitude);
		car.put("longitude", longitude);
		car.put("dayprice", dayprice);
		post(session, "/voiture/modify", "param", car.toJSONString());
		return car.getIntValue("cid");
	}
}
