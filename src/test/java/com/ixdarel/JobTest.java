package com.ixdarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.activity.LoginActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.stubs.Servers;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** Base of the job tests: the stand-in servers, the main looper run until answers are in, screens started as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

	@BeforeClass
	public static void startServers() {
		Servers.start();
	}

	// --- the main looper ---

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

	// --- screens ---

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

	/** The closed screen's result handed to the screen that started it, as Android does. */
	public static void answer(Activity caller, Activity closed) {
		assertTrue(closed.getClass().getSimpleName() + " still open", closed.isFinishing());
		shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	public static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
		view.performClick();
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The view of the page at the position of the screen's tab pager, once it is resumed. */
	public static View page(FragmentActivity screen, int position) {
		String tag = "android:switcher:" + R.id.vp_tab_pager + ":" + position;
		Predicate<Fragment> made = fragment -> tag.equals(fragment.getTag()) && fragment.isResumed();
		waitFor(() -> fragments(screen.getSupportFragmentManager()).anyMatch(made));
		return fragments(screen.getSupportFragmentManager()).filter(made).findFirst().get().getView();
	}

	/** The view of the screen's fragment of the type, once it has one. */
	public static View view(FragmentActivity screen, Class<? extends Fragment> type) {
		Predicate<Fragment> made = fragment -> type.isInstance(fragment) && fragment.getView() != null;
		waitFor(() -> fragments(screen.getSupportFragmentManager()).anyMatch(made));
		return fragments(screen.getSupportFragmentManager()).filter(made).findFirst().get().getView();
	}

	/** The manager's added fragments and, nested, those of their child managers. */
	private static Stream<Fragment> fragments(FragmentManager manager) {
		return manager.getFragments() == null ? Stream.empty() : manager.getFragments().stream().filter(f -> f != null && f.isAdded())
				.flatMap(f -> Stream.concat(Stream.of(f), fragments(f.getChildFragmentManager())));
	}

	/** Taps a row of the list dialog on top. */
	public static void choose(int index) {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_selector_list);
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
	}

	// --- what views show ---

	/** The text the view shows. */
	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The text the screen's view shows. */
	public static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	/** The text of a view inside the parent. */
	public static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	/** The text of the dialog's view; null while there is no such dialog or view. */
	public static String text(Dialog dialog, int id) {
		View view = dialog == null ? null : dialog.findViewById(id);
		return view == null ? null : text(view);
	}

	/** The rows of a pull-to-refresh list without its header and footer; null before it has any. */
	public static ListAdapter adapter(View list) {
		ListAdapter adapter = ((PullToRefreshListView) list).getRefreshableView().getAdapter();
		return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	/** Pulls the list down from its top, or up from its end, as a finger does. */
	public static void pull(PullToRefreshListView pull, boolean up) {
		ListView list = pull.getRefreshableView();
		for (int i = 0; i < list.getCount(); i++)
			list.scrollListBy(up ? list.getHeight() / 2 : -list.getHeight() / 2);
		long now = SystemClock.uptimeMillis();
		int x = pull.getWidth() / 2, from = up ? pull.getHeight() - 10 : 10, way = up ? -20 : 20;
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int step = 1; step <= 20; step++)
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x, from + step * way, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, from + 20 * way, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	// --- photos ---

	/** Takes a photo with the button: the camera writes a picture to the file the screen asked for. */
	public static void camera(Activity screen, View button) throws IOException {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		button.performClick();
		Intent shot = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		Files.write(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg());
		shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
	}

	/** Chooses a picture from the album in the photo dialog the screen shows. */
	public static void album(Activity screen) {
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_select_photo).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		Uri picture = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg()));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** An 8 by 8 JPEG picture. */
	public static byte[] jpeg() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}

	/** The device's media scanner, as a legacy app's camera request uses it: the scanned photo file is its own entry. */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String path, Bundle extras) {
			Bundle entry = new Bundle();
			entry.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return entry;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	// --- the stand-in server ---

	/** A new phone number, unused on the stand-in server in this run. */
	public static String newPhone() {
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
	}

	/** A JSON object of the name, value pairs. */
	public static String json(Object... pairs) {
		JSONObject json = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2)
			json.put((String) pairs[i], pairs[i + 1]);
		return json.toJSONString();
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
		post(null, "/user/register", "param", json("phone", phone, "passwd", password, "vcode", Servers.lastCode(phone)));
		return post(null, "/user/login", "param", json("phone", phone, "passwd", password)).getString("SKey");
	}

	/** A new session of the user (password secret1), logged in as another client would. */
	public static String session(String phone) {
		return post(null, "/user/login", "param", json("phone", phone, "passwd", "secret1")).getString("SKey");
	}

	/** Logs the user (password secret1) in through the login screen. */
	public static void logIn(String phone) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_login_useraccount, phone);
		type(login, R.id.et_login_userpassword, "secret1");
		click(login, R.id.bt_login);
		waitFor(() -> ETApplication.getUserInfo() != null && phone.equals(ETApplication.getUserInfo().getString("phone")));
	}

	/** A registered user logged in through the login screen; returns the phone. */
	public static String loggedInUser() {
		String phone = newPhone();
		register(phone, "secret1");
		logIn(phone);
		return phone;
	}

	/** A new user with ID card, driving licence and a bank card on the stand-in, as a verified renter; returns its session. */
	public static String renter(String phone) {
		String session = register(phone, "secret1");
		post(session, "/user/modify", "param", json("idcardFront", "/upload/id.jpg", "driverLicense", "/upload/dl.jpg"));
		post(session, "/user/bankcard/add", "param", json("cardNo", "6222020200112233", "bankName", "中国银行", "cardValid", "12/30"));
		return session;
	}

	/** The id of the user's first bank card. */
	public static int card(String session) {
		return post(session, "/user/bankcards").getJSONArray("entity").getJSONObject(0).getIntValue("id");
	}

	/** A car the owner adds (not yet for rent): a 2014 大众 朗逸 1.6L automatic, a new 湘A plate, the fields given (name, value pairs). */
	public static JSONObject addCar(String owner, Object... fields) {
		JSONObject car = JSON.parseObject(json("brand", "大众", "series", "朗逸", "style", "1.6L自动舒适版", "cc", 16, "gearbox", "自动挡",
				"year", 2014, "travelkm", "3万公里", "plate", "湘A" + newPhone().substring(6)));
		car.putAll(JSON.parseObject(json(fields)));
		return post(owner, "/voiture/add", "param", car.toJSONString()).getJSONObject("entity");
	}

	/** A car of the owner that search shows: added, placed on a spot of its own (28.1 + cid % 50 * 0.004, 112.9), priced, with photos
	 * and papers, then the fields given (name, value pairs); its cid. */
	public static int newCar(String owner, Object... fields) {
		int cid = addCar(owner).getIntValue("cid");
		JSONObject car = JSON.parseObject(json("cid", cid, "latitude", 28.1 + cid % 50 * 0.004, "longitude", 112.9, "dayprice", 200,
				"hourprice", 20, "monprice", 3000, "daylimitkm", 200, "location", "长沙市芙蓉区五一大道", "policy", "", "photo1", "/upload/car1.jpg",
				"photo2", "/upload/car2.jpg", "drivinglicense", "/upload/dl.jpg", "compulsoryinsurance", "/upload/ci.jpg"));
		car.putAll(JSON.parseObject(json(fields)));
		post(owner, "/voiture/modify", "param", car.toJSONString());
		return cid;
	}

	/** A car of the owner that search shows at the spot, at the day price; its cid. */
	public static int newCar(String owner, double latitude, double longitude, int dayprice) {
		return newCar(owner, "latitude", latitude, "longitude", longitude, "dayprice", dayprice);
	}
}
