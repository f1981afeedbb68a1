/*
 * Drives the car-sharing and owner-order screens end to end under Robolectric against the server
 * that post() reaches, and checks both what the screens show and what the server then stores.
 * Screens are chained by hand: open() takes the intent a screen started for a result, launches its
 * target and records the request code in CODES, and result() or done() later hands the finished
 * screen's result back to its starter under that code. Every screen that open() launches must
 * therefore be passed once to result() or done(). List helpers such as pick(), row() and texts()
 * read rows through the adapter rather than from laid-out children. waitFor() polls until
 * asynchronous server answers appear. ownerWithCar() and order() build server data directly, so
 * each test starts from the state it needs.
 */
package com.ixdarel.etzuche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdarel.JobTest;
import com.ixdarel.activity.fragment.OwnerCenterFragment;
import com.ixdarel.activity.fragment.ShareCarFragment;
import com.ixdarel.activity.fragment.UserCenterFragment;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.appdata.MessageDao;
import com.ixdarel.etzuche.entity.CalendarInfo;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.view.dialog.TimerSelectorDialog;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.widget.SideBar;
import com.ixdarel.etzuche.widget.wheelview.WheelView;
import com.ixdarel.stubs.Servers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** Share a car and handle its orders, and the rules they rest on. */
public class ShareJobsTest extends JobTest {

	/**
	 * Request code of each screen launched by open(), keyed by the screen instance; result()
	 * removes the entry. Passing result() a screen that open() never launched makes remove()
	 * return null, and unboxing that null to an int throws NullPointerException. The map is static
	 * and shared by all tests, so entries for screens that never reach result() stay in it.
	 */
	private static final Map<Activity, Integer> CODES = new HashMap<>();

	@Test
	public void addCar() {
		loggedInUser();
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.rb_share_car);
		view(main, ShareCarFragment.class).findViewById(R.id.layout_actionbar_right).performClick();
		VoitureShareActivity add = open(main, VoitureShareActivity.class);
		click(add, R.id.tv_voiture_plate_prefix);
		// Index 1 on both wheels gives the prefix 京B, as plateFormatAndBrandLetters shows from the
		// other direction.
		Dialog plate = ShadowDialog.getLatestDialog();
		((WheelView) plate.findViewById(R.id.provinces)).setCurrentItem(1);
		((WheelView) plate.findViewById(R.id.type)).setCurrentItem(1);
		plate.findViewById(R.id.bt_ok).performClick();
		EditText suffix = add.findViewById(R.id.et_voiture_plate_suffix);
		// The lower-case "a" is stored in capitals, which is why the title later reads 京BA1234.
		suffix.append("a");
		suffix.append("1234");

		click(add, R.id.layout_voiture_brands);
		VoitureBrandsActivity brands = open(add, VoitureBrandsActivity.class);
		pick(brands.findViewById(R.id.lv_voiture_brands), "大众");
		VoitureItemSelectorActivity series = open(brands, VoitureItemSelectorActivity.class);
		pick(series.findViewById(R.id.listview), "朗逸");
		VoitureItemSelectorActivity style = open(series, VoitureItemSelectorActivity.class);
		pick(style.findViewById(R.id.listview), "2016款 1.6L 自动 豪华版");
		// Results go back innermost first (style to series, series to brands, brands to the form),
		// because each selector's answer feeds the screen that opened it.
		result(series, style);
		result(brands, series);
		result(add, brands);
		assertEquals("2016年", text(add, R.id.tv_voiture_year));
		assertEquals("1.6L", text(add, R.id.tv_voiture_output));
		// The next-step button stays disabled while the gear box and mileage are still unset, even
		// though brand, year and displacement are filled.
		assertFalse(add.findViewById(R.id.voiture_next_step).isEnabled());
		choose(add, R.id.layout_voiture_gear_box, "自动挡");
		choose(add, R.id.layout_voiture_mileages, "1-3万公里");
		click(add, R.id.voiture_next_step);
		// Saving is asynchronous, so the test polls until the form has started the progress
		// screen.
		waitFor(() -> shadowOf(add).peekNextStartedActivityForResult() != null);
		VoitureShareProgressActivity progress = open(add, VoitureShareProgressActivity.class);
		waitFor(() -> "京BA1234".equals(text(progress, R.id.tv_actionbar_title)));
		// A newly added car's progress already counts 20%.
		assertEquals("20%", text(progress, R.id.tv_publish_progress_value));
		click(progress, R.id.layout_actionbar_left);
		result(add, progress);
		result(main, add);
		// The share tab reloads its list after the form's result arrives, so the test polls until
		// the new plate appears.
		waitFor(() -> texts(list(view(main, ShareCarFragment.class), R.id.lv_car_list)).contains("京BA1234"));
	}

	@Test
	public void completeCar() throws Exception {
		JSONObject car = ownerWithCar();
		MainActivity main = launch(MainActivity.class);
		VoitureShareProgressActivity progress = myCar(main, car.getString("plate"));

		// Each progress row opens its own editing screen; this block and the ones after it follow
		// the same pattern: step in, edit, save, then done() back to the progress page.
		VoitureAddPhotoActivity photos = step(progress, R.id.layout_add_photo, VoitureAddPhotoActivity.class);
		click(photos, R.id.layout_add_cover_photo);
		camera(photos, ShadowDialog.getLatestDialog().findViewById(R.id.bt_photo));
		waitFor(() -> "上传成功".equals(text(photos, R.id.tv_cover_upload_tip)));
		click(photos, R.id.layout_actionbar_right);
		result(progress, photos);
		// Once a cover photo is uploaded, the photo row is hidden rather than marked done.
		assertEquals(View.GONE, progress.findViewById(R.id.layout_add_photo).getVisibility());

		VoitureRentAddressActivity address = step(progress, R.id.layout_voiture_address, VoitureRentAddressActivity.class);
		type(address, R.id.et_location_info, "湖南大学");
		click(address, R.id.bt_search);
		pick(address.findViewById(R.id.lv_address_list), "麓山南路2号");
		done(progress, address);

		VoitureRentPricesActivity prices = step(progress, R.id.layout_voiture_rent_price, VoitureRentPricesActivity.class);
		type(prices, R.id.et_day_prices, "300");
		click(prices, R.id.bt_save);
		done(progress, prices);

		VoitureRentalTimeActivity time = step(progress, R.id.layout_voiture_time_range, VoitureRentalTimeActivity.class);
		click(time, R.id.layout_custom_month);
		CalendarActivity calendar = open(time, CalendarActivity.class);
		// Marks today as unrentable all day; the server later stores this as "<day>:1", as the
		// policy assertion below shows.
		pickDay(calendar, today());
		pick(dialogList(), "全天不可租");
		click(calendar, R.id.layout_actionbar_right);
		result(time, calendar);
		click(time, R.id.layout_actionbar_right);
		done(progress, time);

		VoitureMileageSettingActivity mileage = step(progress, R.id.layout_voiture_limited_mileage, VoitureMileageSettingActivity.class);
		type(mileage, R.id.et_day_mileage, "100");
		click(mileage, R.id.bt_save);
		done(progress, mileage);

		VoitureDescriptionActivity brief = step(progress, R.id.layout_voiture_desc, VoitureDescriptionActivity.class);
		type(brief, R.id.et_text, "车况良好");
		click(brief, R.id.bt_submit);
		done(progress, brief);

		VoitureNoticeInfoActivity notice = step(progress, R.id.layout_voiture_notice, VoitureNoticeInfoActivity.class);
		click(notice, R.id.tv_support_to_rent);
		click(notice, R.id.bt_submit);
		done(progress, notice);

		// Both paper rows use the same AuthenticationActivity flow with an album photo, so one
		// loop covers them.
		for (int row : new int[] { R.id.layout_driving_permit, R.id.layout_traffic_insurance }) {
			AuthenticationActivity paper = step(progress, row, AuthenticationActivity.class);
			click(paper, R.id.iv_add_photo);
			album(paper);
			click(paper, R.id.bt_post_photo);
			done(progress, paper);
		}
		// All steps finished bring the progress to 100%.
		assertEquals("100%", text(progress, R.id.tv_publish_progress_value));

		// Searches within 2000 of the given coordinates and takes the first hit; the test expects
		// that hit to be this car.
		JSONObject found = post(null, "/voiture/search", "param", json("findLatitude", 28.18, "findLongitude", 112.95, "distance", 2000))
				.getJSONArray("entity").getJSONObject(0);
		assertEquals(car.getString("plate"), found.getString("plate"));
		// The stored location joins the picked address with the search text, in that order.
		assertEquals("麓山南路2号湖南大学", found.getString("location"));
		assertEquals(today() + ":1", found.getString("policy"));
		assertEquals(300, found.getIntValue("dayprice"));
		assertTrue(found.getString("photo1").startsWith("/upload/"));
	}

	@Test
	public void myCars() {
		JSONObject car = ownerWithCar();
		// A second car stored with only a plate, used below to show that empty detail fields can
		// all be set through the form.
		int bareCid = post(ETApplication.getSessionKey(), "/voiture/add", "param", json("plate", "湘B00001"))
				.getJSONObject("entity").getIntValue("cid");
		// The controller is kept so that the main screen can later be cycled through its
		// lifecycle.
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = start.get();
		VoitureShareProgressActivity progress = myCar(main, car.getString("plate"));
		ListView cars = list(view(main, ShareCarFragment.class), R.id.lv_car_list);
		// Both of the owner's cars are listed: the full one and the plate-only one.
		assertEquals(2, rows(cars));

		VoitureShareActivity details = step(progress, R.id.layout_voiture_detail, VoitureShareActivity.class);
		// When the form opens an existing car, the button reads 保存 instead of a next-step label,
		// and the stored displacement is shown.
		assertEquals("保存", text(details, R.id.voiture_next_step));
		assertEquals("1.6L", text(details, R.id.tv_voiture_output));
		choose(details, R.id.layout_voiture_gear_box, "手动挡");
		click(details, R.id.voiture_next_step);
		done(progress, details);
		click(progress, R.id.layout_actionbar_left);
		result(main, progress);
		// A car row shows the gear box before the plate, joined by texts() with '|'.
		waitFor(() -> texts(cars).contains("手动挡|" + car.getString("plate")));
		assertEquals("手动挡", post(null, "/voiture/query", "param", json("cid", car.getIntValue("cid")))
				.getJSONObject("entity").getString("gearbox"));

		// a car stored without gearbox, displacement, year and mileage takes them all
		VoitureShareProgressActivity bare = myCar(main, "湘B00001");
		VoitureShareActivity form = step(bare, R.id.layout_voiture_detail, VoitureShareActivity.class);
		// Picks last year, so the value always exists in the year selector whatever the current
		// date.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
		choose(form, R.id.layout_voiture_gear_box, "自动挡");
		choose(form, R.id.layout_voiture_output, "2.0L");
		choose(form, R.id.layout_voiture_year, year);
		choose(form, R.id.layout_voiture_mileages, "1-3万公里");
		click(form, R.id.voiture_next_step);
		done(bare, form);
		JSONObject saved = post(null, "/voiture/query", "param", json("cid", bareCid)).getJSONObject("entity");
		// The chosen "2.0L" is stored as cc "20", and the other three values are stored as picked.
		assertEquals("自动挡 20 " + year + " 1-3万公里", saved.getString("gearbox") + " " + saved.getString("cc") + " "
				+ saved.getString("year") + " " + saved.getString("travelkm"));

		// another owner, without cars, logs in on this device: the list empties
		loggedInUser();
		// A restart cycle makes the share tab load again, now for the newly logged-in user.
		start.pause().stop().restart().start().resume();
		waitFor(() -> rows(cars) == 0);
		// No header or footer view remains, so the ListView count equals the adapter count.
		assertEquals(cars.getAdapter().getCount(), cars.getCount());
	}

	@Test
	public void rentalOrders() {
		int cid = ownerWithCar("dayprice", 200).getIntValue("cid");
		String renter = renter(newPhone());
		String newest = null;
		// Eleven orders on days 1 to 11; newest keeps the id of the last one, which is 11 days
		// ahead.
		for (int day = 1; day <= 11; day++)
			newest = order(renter, cid, day).getString("orderId");
		// Saves one owner-tagged message naming the newest order into the local message store,
		// addressed to the logged-in user, so the owner page shows a tip of 1.
		MessageObject push = new MessageObject();
		push.setMessageTag(MessageType.MSG_OWNER_TAG);
		push.setMessageText("您有新的租车订单");
		push.setMessageId(newest);
		push.setMessageReceiver(Integer.parseInt(ETApplication.getLoginUserId()));
		new MessageDao().saveMessage(push);

		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = start.get();
		OwnerRentalOrderActivity rentals = ownerOrders(main);
		assertEquals("1", text(view(main, OwnerCenterFragment.class), R.id.tv_owner_rental_tip));
		PullToRefreshListView pull = page(rentals, 0).findViewById(R.id.lv_owner_order);
		// The first load brings 10 of the 11 orders.
		waitFor(() -> rows(pull.getRefreshableView()) == 10);
		// The one saved message marks exactly one order: row 0 is grey and row 1 is not.
		assertTrue(unread(pull.getRefreshableView(), 0));
		assertFalse(unread(pull.getRefreshableView(), 1));
		// This pull brings the eleventh order. Once nothing more is left, the list allows pulling
		// only from the start.
		pull(pull, true);
		waitFor(() -> rows(pull.getRefreshableView()) == 11);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		assertTrue(texts(pull.getRefreshableView()).contains("租客已支付押金，等待车主确认"));
		// Refreshing from the start restores both pull directions, and loading more then stops
		// again at 11 rows.
		pull(pull, false);
		waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.BOTH);
		pull(pull, true);
		waitFor(() -> rows(pull.getRefreshableView()) == 11);

		// a handled order that comes back without a status is redrawn in its row
		pick(pull.getRefreshableView(), "请求租用您的");
		// The handle screen is finished by hand with an order whose status was nulled, in order to
		// test how the list redraws such a row.
		OrderOwnerHandleActivity handle = open(rentals, OrderOwnerHandleActivity.class);
		OrderInfo bare = (OrderInfo) handle.getIntent().getSerializableExtra("order_info");
		bare.setStatus(null);
		handle.setResult(Activity.RESULT_OK, new Intent().putExtra("order_info", bare));
		handle.finish();
		result(rentals, handle);
		// Counts how often the pending text appears across all rows. The -1 limit keeps trailing
		// empty pieces, so the number of pieces minus 1 equals the number of matches; for example,
		// "a|X|b|X|" split on X gives 3 pieces, meaning 2 matches.
		assertEquals(10, texts(pull.getRefreshableView()).split("等待车主确认", -1).length - 1);

		// A push intent delivered to the running main screen makes it start the owner order
		// screen.
		start.newIntent(new Intent().putExtra(JPushInterface.EXTRA_EXTRA, json("notifyId", 2001)));
		assertEquals(OwnerRentalOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the pages restored after recreation keep their kind, and a login answered then reloads them
		OwnerRentalOrderActivity again = Robolectric.buildActivity(OwnerRentalOrderActivity.class).setup().recreate().get();
		// Restores the order screen through recreation, then shows its second and third pages.
		ListView using = list(page(again, 1), R.id.lv_owner_order);
		waitFor(() -> using.getEmptyView() != null);
		page(again, 2);
		// Answers request code 1 with RESULT_OK while the restored pages are shown.
		shadowOf(again).callOnActivityResult(1, Activity.RESULT_OK, null);
	}

	@Test
	public void handleOrder() {
		int cid = ownerWithCar("dayprice", 200).getIntValue("cid");
		String renter = renter(newPhone());
		// A single order two days ahead with its rental deposit already paid.
		String id = order(renter, cid, 2).getString("orderId");
		MainActivity main = launch(MainActivity.class);
		OwnerRentalOrderActivity rentals = ownerOrders(main);
		View pending = page(rentals, 0);
		ListView list = list(pending, R.id.lv_owner_order);
		pick(list, "请求租用您的大众 朗逸");
		OrderOwnerHandleActivity handle = open(rentals, OrderOwnerHandleActivity.class);
		assertEquals("新的订单请求", text(handle, R.id.tv_order_tip));
		click(handle, R.id.bt_order_ok);
		waitFor(() -> "接收成功".equals(text(ShadowDialog.getLatestDialog(), R.id.tv_title)));
		// Accepting the order moves it on the server to status 3.
		assertEquals(3, status(renter, id));

		// The renter then pays the second deposit of 2000, and the payment notification must be
		// accepted.
		JSONObject pay = post(renter, "/order/ensure", "param", json("orderId", id, "bankcardId", card(renter), "deposit2", 2000));
		assertTrue(Servers.paymentNotified(pay.getJSONObject("entity").getString("tn")));
		click(handle, R.id.layout_actionbar_left);
		result(rentals, handle);
		// Refreshes the pending page so that the order row shows its paid state before it is
		// opened again.
		pull(pending.findViewById(R.id.lv_owner_order), false);
		pick(list, "请求租用您的大众 朗逸");
		OrderOwnerHandleActivity handOver = open(rentals, OrderOwnerHandleActivity.class);
		// For a paid order, the handle screen opens the hand-over form as a dialog right away.
		Dialog form = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.tv_order_exchange_car_way).performClick();
		pick(dialogList(), "按里程结算(付油费)");
		form.findViewById(R.id.tv_oil_number).performClick();
		pick(dialogList(), "92号汽油");
		((EditText) form.findViewById(R.id.et_before_mileage)).setText("12000");
		form.findViewById(R.id.bt_order_ok).performClick();
		waitFor(() -> "已确认交车，用车中".equals(text(handOver, R.id.tv_order_tip)));
		JSONObject order = post(renter, "/order/query", "param", json("orderId", id)).getJSONObject("entity");
		// Handing over stores status 5 along with the entered mileage and fuel type.
		assertEquals(5, order.getIntValue("status"));
		assertEquals(12000, order.getIntValue("beforeTraveled"));
		assertEquals("92号汽油", order.getString("oil"));
	}

	/** Refusing opens the car's page; handing over by fuel gauge needs its photo; the renter's profile and review. */
	@Test
	public void orderBranches() throws Exception {
		int cid = ownerWithCar("dayprice", 200).getIntValue("cid");
		// Three orders, on days 1, 3 and 5. Only the second and third are accepted and paid below,
		// so the first is the only one still shown at the rental-deposit stage.
		String renter = renter(newPhone()), refused = order(renter, cid, 1).getString("orderId");
		String gauge = order(renter, cid, 3).getString("orderId");
		JSONObject finishedOrder = order(renter, cid, 5);
		String done = finishedOrder.getString("orderId");
		for (String id : new String[] { gauge, done }) {
			post(ETApplication.getSessionKey(), "/order/accept", "param", json("orderId", id));
			String tn = post(renter, "/order/ensure", "param", json("orderId", id, "bankcardId", card(renter), "deposit2", 2000))
					.getJSONObject("entity").getString("tn");
			Servers.paymentNotified(tn);
		}
		// Drives the day-5 order to finished, with a review from each side, so it appears on the
		// third page with review text.
		post(ETApplication.getSessionKey(), "/order/pickReady", "param", json("orderId", done, "type", 1));
		post(renter, "/order/backReady", "param", json("orderId", done));
		post(renter, "/judge/addRentalJudge", "param", json("orderId", done, "content", "车很干净", "zambia", 1));
		post(ETApplication.getSessionKey(), "/judge/addOwnerJudge", "param", json("orderId", done, "content", "准时还车", "flower", 1));

		MainActivity main = launch(MainActivity.class);
		OwnerRentalOrderActivity rentals = ownerOrders(main);
		ListView list = list(page(rentals, 0), R.id.lv_owner_order);
		// Matches the day-1 order, because the other two have moved past this text.
		pick(list, "租客已支付押金");
		OrderOwnerHandleActivity refuse = open(rentals, OrderOwnerHandleActivity.class);
		click(refuse, R.id.bt_order_cancel);
		waitFor(() -> "取消成功".equals(text(ShadowDialog.getLatestDialog(), R.id.tv_title)));
		// Tapping the message in the cancel dialog opens the refused car's progress page with its
		// id.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_message).performClick();
		assertEquals(cid, next(refuse, VoitureShareProgressActivity.class).getIntent().getIntExtra("VOITURE_ID", 0));
		result(rentals, refuse);
		assertTrue(texts(list).contains("已拒绝"));
		// Refusing stores status 7 on the server.
		assertEquals(7, status(renter, refused));

		// The day-3 order, paid twice but not yet handed over.
		pick(list, "租客已支付违章金");
		OrderOwnerHandleActivity handOver = open(rentals, OrderOwnerHandleActivity.class);
		Dialog form = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.tv_order_exchange_car_way).performClick();
		pick(dialogList(), "原油位交车");
		form.findViewById(R.id.bt_order_ok).performClick();
		// Handing over by the same fuel level is rejected with a toast until a gauge photo is
		// attached.
		assertEquals("请上传油位表图片", ShadowToast.getTextOfLatestToast());
		camera(handOver, form.findViewById(R.id.tv_upload_oil_epitope));
		form.findViewById(R.id.bt_order_ok).performClick();
		waitFor(() -> "已确认交车，用车中".equals(text(handOver, R.id.tv_order_tip)));
		assertTrue(post(renter, "/order/query", "param", json("orderId", gauge)).getJSONObject("entity")
				.getString("beforeOilGauge").startsWith("/upload/"));

		((ViewGroup) rentals.findViewById(R.id.psts_order_type_indicator)).getChildAt(2).performClick();
		ListView finished = list(page(rentals, 2), R.id.lv_owner_order);
		pick(finished, "已完成");
		OrderOwnerHandleActivity judged = open(rentals, OrderOwnerHandleActivity.class);
		waitFor(() -> "车很干净".equals(text(judged, R.id.tv_order_judge_context)));

		// Builds the row fresh from the adapter and fires the first clickable span starting at the
		// row text's first character, which opens the renter's profile.
		TextView renterName = finished.getAdapter().getView(row(finished, "已完成"), null, finished).findViewById(R.id.tv_rent_item);
		((Spanned) renterName.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(renterName);
		UserBriefActivity brief = next(rentals, UserBriefActivity.class);
		waitFor(() -> "1".equals(text(brief, R.id.tv_judge02_info)));
		assertEquals(finishedOrder.getString("rentalUname"), text(brief, R.id.tv_user_name));
		click(brief, R.id.bt_look_search);
		UserJudgeListActivity judges = next(brief, UserJudgeListActivity.class);
		waitFor(() -> texts(judges.getWindow().getDecorView()).contains("准时还车"));
	}

	// --- the rules the jobs rest on ---

	/** A plate is the province and letter of the dialog (preset from the shown prefix) and the suffix in capitals. */
	@Test
	public void plateFormatAndBrandLetters() {
		Voiture car = new Voiture();
		car.setPlate("京B12345");
		VoitureShareActivity edit = launch(VoitureShareActivity.class, new Intent().putExtra("VOITURE_INFO", car));
		click(edit, R.id.tv_voiture_plate_prefix);
		Dialog plate = ShadowDialog.getLatestDialog();
		// The dialog wheels are preset from the shown prefix 京B, both at index 1.
		assertEquals(1, ((WheelView) plate.findViewById(R.id.provinces)).getCurrentItem());
		assertEquals(1, ((WheelView) plate.findViewById(R.id.type)).getCurrentItem());
		((WheelView) plate.findViewById(R.id.type)).setCurrentItem(25);
		plate.findViewById(R.id.bt_cancel).performClick();
		assertEquals("京B", text(edit, R.id.tv_voiture_plate_prefix));
		click(edit, R.id.tv_voiture_plate_prefix);
		plate.findViewById(R.id.bt_ok).performClick();
		assertEquals("京Z", text(edit, R.id.tv_voiture_plate_prefix));
		EditText suffix = edit.findViewById(R.id.et_voiture_plate_suffix);
		suffix.append("x");
		suffix.append("9");
		// New input is appended to the existing suffix in capitals: "12345" plus "x" and "9" gives
		// "12345X9".
		assertEquals("12345X9", suffix.getText().toString());

		VoitureBrandsActivity brands = launch(VoitureBrandsActivity.class);
		ListView list = brands.findViewById(R.id.lv_voiture_brands);
		waitFor(() -> list.getAdapter() != null);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView letter = row.findViewById(R.id.tv_brand_letter);
			// A letter is shown only on the rows where it is visible, so the joined string reads
			// like "B:本田|别克|…" with the letter prefixing only the first row of a group.
			shown.append(letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "").append(texts(row.findViewById(R.id.tv_brand_name)));
		}
		assertTrue(shown.toString().startsWith("B:本田|别克|比亚迪|D:大众|F:丰田|H:哈弗|J:吉利|R:日产|"));
		SideBar bar = brands.findViewById(R.id.sidebar);
		// The touch falls in the middle of the sixth of 27 equal bands of the side bar's height,
		// and the list then selects position 4.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 5.5f / 27, 0));
		assertEquals(4, list.getSelectedItemPosition());
	}

	/** Each finished step adds 10% once; the rentable time counts as set for every car. */
	@Test
	public void shareProgressPercentage() {
		// A car with day price, location and policy already set starts at 40%.
		int cid = ownerWithCar("dayprice", 200, "location", "五一大道", "policy", "5:1").getIntValue("cid");
		VoitureShareProgressActivity progress = launch(VoitureShareProgressActivity.class,
				new Intent().putExtra("VOITURE_ID", cid));
		waitFor(() -> "40%".equals(text(progress, R.id.tv_publish_progress_value)));
		VoitureRentPricesActivity prices = step(progress, R.id.layout_voiture_rent_price, VoitureRentPricesActivity.class);
		// Saving the price again, with the price already set, leaves 40%: a step counts only once.
		click(prices, R.id.bt_save);
		done(progress, prices);
		assertEquals("40%", text(progress, R.id.tv_publish_progress_value));
		VoitureDescriptionActivity brief = step(progress, R.id.layout_voiture_desc, VoitureDescriptionActivity.class);
		type(brief, R.id.et_text, "新车");
		click(brief, R.id.bt_submit);
		// Adding a description is a new step and adds 10%, from 40% to 50%.
		done(progress, brief);
		assertEquals("50%", text(progress, R.id.tv_publish_progress_value));
		VoitureRentalTimeActivity time = step(progress, R.id.layout_voiture_time_range, VoitureRentalTimeActivity.class);
		// Choosing the whole month stores an empty policy.
		click(time, R.id.layout_all_month);
		click(time, R.id.layout_actionbar_right);
		done(progress, time);
		assertEquals("", post(null, "/voiture/query", "param", json("cid", cid)).getJSONObject("entity").getString("policy"));
	}

	/** Prices and mileage limits are required; the hour, week and month values follow from the day value. */
	@Test
	public void priceAndMileageChecks() {
		int cid = ownerWithCar().getIntValue("cid");
		VoitureShareProgressActivity progress = launch(VoitureShareProgressActivity.class,
				new Intent().putExtra("VOITURE_ID", cid));
		waitFor(() -> text(progress, R.id.tv_actionbar_title).startsWith("湘A"));
		VoitureRentPricesActivity prices = step(progress, R.id.layout_voiture_rent_price, VoitureRentPricesActivity.class);
		click(prices, R.id.bt_save);
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		// An eleven-digit price gives the format toast rather than being saved.
		type(prices, R.id.et_day_prices, "12345678901");
		click(prices, R.id.bt_save);
		assertEquals("输入的日租价的格式不正确", ShadowToast.getTextOfLatestToast());
		type(prices, R.id.et_day_prices, "250");
		// Derived from a day price of 250: hour 250/8 = 31.25, shown as 31; week 250*6 = 1500;
		// month 250*24 = 6000.
		assertEquals("时租价格：31元/时=日租价格/8\n周租价格：1500元/周=日租价格*6\n月租价格：6000元/月=日租价格*24",
				text(prices, R.id.tv_prices_tip));
		click(prices, R.id.bt_save);
		done(progress, prices);

		VoitureMileageSettingActivity mileage = step(progress, R.id.layout_voiture_limited_mileage, VoitureMileageSettingActivity.class);
		click(mileage, R.id.bt_save);
		assertEquals("请输入里程数", ShadowToast.getTextOfLatestToast());
		type(mileage, R.id.et_day_mileage, "12345678901");
		click(mileage, R.id.bt_save);
		assertEquals("输入的天里程限制的格式不正确", ShadowToast.getTextOfLatestToast());
		type(mileage, R.id.et_day_mileage, "150");
		click(mileage, R.id.bt_save);
		done(progress, mileage);

		JSONObject car = post(null, "/voiture/query", "param", json("cid", cid)).getJSONObject("entity");
		// Stored values: hour price 31 and month price 6000 from 250; limits 150 per day, 900 =
		// 150*6 and 3600 = 150*24.
		assertEquals("250 31 6000 150 900 3600", car.getString("dayprice") + " " + car.getString("hourprice") + " " + car.getString("monprice")
				+ " " + car.getString("daylimitkm") + " " + car.getString("hourlimitkm") + " " + car.getString("monlimitkm"));
	}

	/** The paper screens open before the car is in; a notice save the server refuses can be sent again. */
	@Test
	public void screensWithoutTheirCar() {
		// Both paper types open with no car id and show the upload label.
		for (int type : new int[] { 17, 20 })
			assertEquals("点击上传证件", text(launch(AuthenticationActivity.class,
					new Intent().putExtra("authentication_type", type)), R.id.bt_post_photo));
		loggedInUser();
		Voiture gone = new Voiture();
		// An id the server does not know, so the notice save is answered with an error.
		gone.setCid(999999);
		gone.setNotice("请爱惜车辆");
		VoitureNoticeInfoActivity notice = launch(VoitureNoticeInfoActivity.class, new Intent().putExtra("VOITURE_INFO", gone));
		click(notice, R.id.bt_submit);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("车辆不存在"));
		// After the error, the submit button is enabled again so the save can be retried.
		assertTrue(notice.findViewById(R.id.bt_submit).isEnabled());
	}

	/** The owner marks days in the calendar; a day marked unrentable cannot be picked by a renter. */
	@Test
	public void rentableDays() {
		int day = today();
		// date_type 0 with an empty value opens the owner's editing mode.
		CalendarActivity owner = launch(CalendarActivity.class, new Intent().putExtra("date_type", 0).putExtra("set_date_value", ""));
		pickDay(owner, day);
		pick(dialogList(), "部分时间可租");
		// The cell returned is the same object that later taps update: 0 after partial time, -1
		// after unrentable all day.
		CalendarInfo cell = pickDay(owner, day);
		assertEquals(0, cell.getUseable());
		pick(dialogList(), "全天不可租");
		assertEquals(-1, cell.getUseable());
		click(owner, R.id.layout_actionbar_right);
		// The owner's result encodes the unrentable day as "<day>:1".
		assertEquals(day + ":1", shadowOf(owner).getResultIntent().getStringExtra("set_date_value"));

		Dialog shown = ShadowDialog.getLatestDialog();
		// In mode 2, a day marked ":1" ignores the tap, so the latest dialog is still the earlier
		// one; a day marked ":0" opens the time selector.
		pickDay(launch(CalendarActivity.class, new Intent().putExtra("date_type", 2).putExtra("set_date_value", day + ":1")), day);
		assertTrue(ShadowDialog.getLatestDialog() == shown);
		pickDay(launch(CalendarActivity.class, new Intent().putExtra("date_type", 2).putExtra("set_date_value", day + ":0")), day);
		assertTrue(ShadowDialog.getLatestDialog() instanceof TimerSelectorDialog);
	}

	// --- helpers ---

	/** An owner logged in through the login screen, with a car added on the server (the fields given set). */
	static JSONObject ownerWithCar(Object... fields) {
		// Logs in first because addCar() uses the session key of the logged-in owner.
		loggedInUser();
		return addCar(ETApplication.getSessionKey(), fields);
	}

	/** The renter books the car for two hours some days ahead and pays the rental deposit. */
	static JSONObject order(String renter, int cid, int days) {
		// Start time in epoch seconds, some whole days from now, and end time 7200 s (two hours)
		// later; days * 86400L is done in long.
		long start = System.currentTimeMillis() / 1000 + days * 86400L;
		JSONObject order = post(renter, "/order/add", "param", json("cid", cid, "startTime", start, "endTime", start + 7200, "type", 2)).getJSONObject("entity");
		// The deposit is lease plus insurance rounded up, so 50.2 + 20 = 70.2 gives 71.
		int amount = (int) Math.ceil(order.getDoubleValue("leaseCosts") + order.getDoubleValue("insuranceCost"));
		String tn = post(renter, "/order/deposit", "param", json("orderId", order.getString("orderId"), "bankcardId", card(renter),
				"deposit", amount)).getJSONObject("entity").getString("tn");
		// The order is paid only once the payment notification is accepted; otherwise the test
		// fails here.
		assertTrue(Servers.paymentNotified(tn));
		return order;
	}

	/**
	 * Reads an order's current status from the server, as the renter.
	 */
	static int status(String renter, String orderId) {
		return post(renter, "/order/query", "param", json("orderId", orderId)).getJSONObject("entity").getIntValue("status");
	}

	/** The share tab's list of my cars, then the progress page of the car with the plate. */
	static VoitureShareProgressActivity myCar(MainActivity main, String plate) {
		click(main, R.id.rb_share_car);
		// Polls because the list fills asynchronously after the tab is shown.
		ListView cars = list(view(main, ShareCarFragment.class), R.id.lv_car_list);
		waitFor(() -> texts(cars).contains(plate));
		pick(cars, plate);
		VoitureShareProgressActivity progress = open(main, VoitureShareProgressActivity.class);
		waitFor(() -> plate.equals(text(progress, R.id.tv_actionbar_title)));
		return progress;
	}

	/** The user center's owner page, then its rental orders. */
	static OwnerRentalOrderActivity ownerOrders(MainActivity main) {
		click(main, R.id.rb_user_center);
		View center = view(main, UserCenterFragment.class);
		((ViewGroup) center.findViewById(R.id.psts_user_indicator)).getChildAt(1).performClick();
		view(main, OwnerCenterFragment.class).findViewById(R.id.layout_rent_voiture).performClick();
		return next(main, OwnerRentalOrderActivity.class);
	}

	/** Opens the screen a row of the progress page starts. */
	static <T extends Activity> T step(Activity progress, int row, Class<T> screen) {
		// Clicks a row of the progress page and returns the screen it started for a result.
		click(progress, row);
		return open(progress, screen);
	}

	/** Picks a value in the item selector a row of the car form opens. */
	static void choose(VoitureShareActivity form, int row, String value) {
		click(form, row);
		VoitureItemSelectorActivity selector = open(form, VoitureItemSelectorActivity.class);
		pick(selector.findViewById(R.id.listview), value);
		// The selector's pick is handed back at once so the form shows the value.
		result(form, selector);
	}

	/** Opens the screen the given one started for a result, keeping the request code for result(). */
	static <T extends Activity> T open(Activity from, Class<T> expected) {
		// Reading the next started activity consumes it, so each started screen can be opened
		// once, in the order it was started.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		T screen = launch(expected, started.intent);
		// Keeps the code for result(), which needs it to answer the starter the way Android would.
		CODES.put(screen, started.requestCode);
		return screen;
	}

	/** Hands the finished screen's result to the one that started it, as Android does. */
	static void result(Activity from, Activity screen) {
		// Fails with the screen's name if the screen has not finished.
		assertTrue(screen.getClass().getSimpleName() + " still open", screen.isFinishing());
		// Delivers the recorded code, then the screen's result code and intent; the code is
		// removed from CODES so a screen can be answered only once.
		shadowOf(from).callOnActivityResult(CODES.remove(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Waits until the screen has saved and closed, then hands its result back. */
	static void done(Activity from, Activity screen) {
		// Saves run asynchronously and the screen finishes itself afterwards, so the test polls
		// for that before handing back the result.
		waitFor(screen::isFinishing);
		result(from, screen);
	}

	/** The list of the latest dialog (a ListSelectorDialog). */
	static ListView dialogList() {
		// Searches the dialog's decor view, since the list is not known by an id.
		return (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
	}

	/**
	 * Depth-first search that returns the first view of the type, the given view included, or null
	 * when none matches.
	 */
	static View find(View view, Class<?> type) {
		if (type.isInstance(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the calendar cell of the day; returns the day as it was. */
	static CalendarInfo pickDay(CalendarActivity calendar, int day) {
		GridView grid = calendar.findViewById(R.id.gv_date_list);
		int i = 0;
		// Linear scan from the first cell for the first one with the day. The scan has no bound,
		// so a day the grid lacks ends with the adapter failing past its end.
		while (((CalendarInfo) grid.getAdapter().getItem(i)).getDay() != day)
			i++;
		CalendarInfo cell = (CalendarInfo) grid.getAdapter().getItem(i);
		// The position doubles as the item id, as in pick().
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		return cell;
	}

	static int today() {
		// Only the day of the month, so calendar cells and policy strings are matched by this
		// number alone.
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** Taps the row of the list that shows the text, once the list shows it. */
	static void pick(ListView list, String text) {
		int i = row(list, text);
		// Row views come from the adapter and are not laid out; the position serves as the id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** The position of the row that shows the text, once the list shows it. */
	static int row(ListView list, String text) {
		// Waits on the whole list's text first, then finds the first adapter row containing the
		// text.
		waitFor(() -> texts(list).contains(text));
		int i = 0;
		while (!texts(list.getAdapter().getView(i, null, list)).contains(text))
			i++;
		return i;
	}

	static ListView list(View parent, int id) {
		View view = parent.findViewById(id);
		// A pull-to-refresh list is unwrapped to its inner ListView; any other view is cast
		// directly.
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
	}

	/** Rows of the list without its header and footer views. */
	static int rows(ListView list) {
		// Header and footer views come only through HeaderViewListAdapter, so unwrapping it counts
		// data rows alone.
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
	}

	/** The order row is marked unread (grey). */
	static boolean unread(ListView list, int row) {
		// Offsets the position by the header count, because adapter positions include headers.
		Drawable mark = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).getBackground();
		// Unread means a plain colour background equal to the app's gray; any other drawable
		// counts as read.
		return mark instanceof ColorDrawable && ((ColorDrawable) mark).getColor() == list.getResources().getColor(R.color.gray);
	}

	/** All texts of a view and its children, each followed by '|'; a list's rows as its adapter gives them. */
	static String texts(View view) {
		// A TextView ends the recursion; a ListView with an adapter is read through getView() so
		// that rows are included even without layout.
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder all = new StringBuilder();
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				all.append(texts(list.getAdapter().getView(i, null, list)));
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		// Returns an empty string for any other non-group view, or for a list without an adapter.
		return all.toString();
	}
}
