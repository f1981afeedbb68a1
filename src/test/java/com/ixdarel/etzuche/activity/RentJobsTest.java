/*
 * Robolectric tests follow a renter through booking, paying, taking and returning a car, finishing
 * and reviewing. Orders are set up on the server with post calls, and the screens are then driven
 * and checked against the order record the server returns. Every test gets a freshly registered
 * owner; renter is filled by booked, verifiedRenter or a test itself, and query, judge, pay and
 * advance post as that renter, so it must be set first. advance pushes an order through its
 * statuses the way owner and renter calls would, and book goes the UI way through carScreen, pick
 * and tap. trips, trip and tab reach an order from the user center, and opened and next chain the
 * screens.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdarel.JobTest;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.appdata.MessageDao;
import com.ixdarel.etzuche.entity.CalendarInfo;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.view.dialog.UploadReturnCarInfoDialog;
import com.ixdarel.etzuche.widget.wheelview.WheelView;
import com.ixdarel.stubs.Servers;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Calendar;

/** Renting a car: book, pay, follow the trip, take and return the car, finish, review. */
public class RentJobsTest extends JobTest {

	/**
	 * JUnit builds a new instance for each test, so every test registers its own owner; owner
	 * holds what register returns and is passed to post as the caller.
	 */
	private final String ownerPhone = newPhone(), owner = register(ownerPhone, "secret1");
	/**
	 * Stays null until a test sets it; the helpers that post as the renter need it set.
	 */
	private String renter;

	/** A new car of the owner booked through the screens by a new verified renter, in the way given. */
	OrderProgressActivity booked(int way) {
		int cid = newCar(owner);
		renter = verifiedRenter();
		return book(cid, way);
	}

	@Test
	public void bookCar() {
		// The booking runs from day 1 at 10:00 to day 3 at 10:00, two whole days, giving the lease
		// cost of 400 checked below.
		OrderProgressActivity progress = booked(2);
		JSONObject order = query(orderId(progress));
		assertEquals(1, order.getIntValue("status"));
		assertEquals(2, order.getIntValue("type"));
		assertEquals(400.0, order.getDoubleValue("leaseCosts"), 0);
		assertEquals("未完成", text(progress, R.id.tv_order_zhifu_state));
		// The progress screen of an order whose deposit is unpaid starts the pay screen by itself.
		opened(progress, OrderPayCoastActivity.class);
	}

	@Test
	public void unverifiedRenterIsSentToVerification() {
		int cid = newCar(owner);
		loggedInUser();
		VoitureInfoActivity info = carScreen(cid);
		click(info, R.id.bt_rent);
		next(info, UserAuthenticationActivity.class);
		assertEquals("亲，只用您的信息认证成功后，才能租用车辆哦!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payTheDeposits() {
		OrderProgressActivity progress = booked(1);
		String id = orderId(progress);
		OrderPayCoastActivity pay = opened(progress, OrderPayCoastActivity.class);
		// 460 is the two days' rent of 400 plus 60 of insurance, the same split the full-tank
		// return reports.
		waitFor(() -> text(pay, R.id.tv_order_pay_value01).equals("460元"));
		assertEquals("中国银行信用卡(尾号2233)", text(pay, R.id.tv_account_type));
		click(pay, R.id.tv_account_type);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_bankcard).performClick();
		BankCardAddActivity card = next(pay, BankCardAddActivity.class);
		type(card, R.id.et_bankcard_number, "6225880011112222");
		type(card, R.id.et_bankcard_outdate, "1230");
		type(card, R.id.et_bankcard_ccv_code, "123");
		click(card, R.id.tv_bankcard_type);
		// choose takes a zero-based index in the choice dialog, so 1 selects its second card type.
		choose(1);
		click(card, R.id.layout_actionbar_right);
		waitFor(card::isFinishing);
		answer(pay, card);
		// The renter now has two cards: the one already shown on the pay screen and the one just
		// added.
		assertEquals(2, post(renter, "/user/bankcards").getJSONArray("entity").size());
		click(pay, R.id.tv_account_type);
		ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.lv_bankcard_list);
		// Position 1 of the card dialog is the new card, whose number ends in 2222.
		cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 1);
		waitFor(() -> text(pay, R.id.tv_account_type).endsWith("(尾号2222)"));
		// An unpaid UnionPay round must toast a failure and leave the order at status 1.
		unionPay(pay, false);
		assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, query(id).getIntValue("status"));
		unionPay(pay, true);
		waitFor(pay::isFinishing);
		answer(progress, pay);
		assertEquals("完成", text(progress, R.id.tv_order_zhifu_state));
		// Once the owner accepts, the first trips tab offers the second payment, whose amount is
		// 2000.
		post(owner, "/order/accept", "param", json("orderId", id));
		progress = trip(0);
		OrderPayCoastActivity ensure = opened(progress, OrderPayCoastActivity.class);
		waitFor(() -> text(ensure, R.id.tv_order_pay_value01).equals("2000元"));
		unionPay(ensure, true);
		waitFor(ensure::isFinishing);
		answer(progress, ensure);
		assertEquals("完成", text(progress, R.id.tv_order_weiyuejin_state));
		// Paying that second amount moves the order to status 4.
		assertEquals(4, query(id).getIntValue("status"));
	}

	@Test
	public void myTripsOfferAnotherCarForARefusedOrder() {
		// This car is created before the booking so that it can be offered in place of the refused
		// one.
		int other = newCar(owner);
		String id = orderId(booked(1));
		advance(id, 2);
		OrderProgressActivity progress = launch(OrderProgressActivity.class, new Intent().putExtra("order_info",
				query(id).toJavaObject(OrderInfo.class)).putExtra("VOITURE_INFO", new Voiture()));
		// After the owner refuses, the test broadcasts a renter message built by hand, as a push
		// would arrive, to the open progress screen.
		post(owner, "/order/refuse", "param", json("orderId", id));
		MessageObject push = new MessageObject();
		push.setMessageTag(MessageType.MSG_RENTER_TAG);
		push.setMessageId(id);
		push.setMessageText("车主拒绝了您的订单");
		push.setMessageReceiver(Integer.parseInt(ETApplication.getLoginUserId()));
		progress.sendBroadcast(new Intent(MessageType.MSG_RENTER).putExtra("message", push));
		waitFor(() -> push.getMessageText().equals(text(ShadowDialog.getLatestDialog(), R.id.tv_message_text)));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		waitFor(() -> text(progress, R.id.tv_order_owner_state).equals("已被车主拒绝"));
		// With the message stored, the trips list marks the refused order gray and offers
		// recommended cars for it.
		new MessageDao().saveMessage(push);
		RenterTravelOrderActivity trips = trips();
		ListView orders = tab(trips, 0, R.id.lv_renter_order);
		View row = orders.getAdapter().getView(1, null, orders);
		assertEquals("车主未接收订单,点击获取推荐车辆", text(row, R.id.tv_travelroute_record_state));
		assertEquals(trips.getResources().getColor(R.color.gray), ((ColorDrawable) row.getBackground()).getColor());
		orders.performItemClick(orders.getChildAt(1), 1, 1);
		ListView cars = shadowOf(trips.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_cars);
		waitFor(() -> cars.getCount() > 0);
		// Scans the popup's car list for the car made at the start; the popup may offer other cars
		// first.
		int at = 0;
		while (((Voiture) cars.getItemAtPosition(at)).getCid() != other)
			at++;
		cars.performItemClick(null, at, at);
		VoitureInfoActivity info = next(trips, VoitureInfoActivity.class);
		waitFor(() -> text(info, R.id.tv_car_licenceplate_info).startsWith("湘A"));
		click(info, R.id.bt_rent);
		waitFor(info::isFinishing);
		// Renting from the car screen closes it, and the trips screen then opens the same order's
		// progress, now on the other car.
		answer(trips, info);
		OrderProgressActivity offered = next(trips, OrderProgressActivity.class);
		assertEquals("未完成", text(offered, R.id.tv_order_owner_state));
		assertEquals(other, query(id).getIntValue("cid"));
		// Ten more orders on a third car give eleven in all, one more than the first page shows.
		int third = newCar(owner);
		for (int day = 1; day <= 10; day++)
			ShareJobsTest.order(renter, third, day);
		PullToRefreshListView pull = page(trips(), 0).findViewById(R.id.lv_renter_order);
		waitFor(() -> adapter(pull) != null && adapter(pull).getCount() == 10);
		// The first pull loads the eleventh order and leaves only pull-from-start; the second
		// reloads the first ten and allows both directions again.
		pull(pull, true);
		waitFor(() -> adapter(pull).getCount() == 11);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		pull(pull, false);
		waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.BOTH);
		assertEquals(10, adapter(pull).getCount());
		// The row of position 0 is passed back as the convertView for an order with no start time,
		// whose time field must then be empty.
		View reused = adapter(pull).getView(0, null, pull.getRefreshableView());
		((OrderInfo) adapter(pull).getItem(1)).setStartTime(null);
		assertEquals("", text(adapter(pull).getView(1, reused, pull.getRefreshableView()), R.id.tv_travelroute_record_time));
	}

	@Test
	public void followTheOrderAndCallTheOwner() {
		String id = orderId(booked(1));
		advance(id, 3);
		OrderProgressActivity progress = trip(0);
		// At status 3 the progress screen starts the pay screen with payment type 22.
		assertEquals(22, opened(progress, OrderPayCoastActivity.class).getIntent().getIntExtra("支付类型", 0));
		assertEquals("完成 完成 未完成", text(progress, R.id.tv_order_zhifu_state) + " " + text(progress, R.id.tv_order_owner_state)
				+ " " + text(progress, R.id.tv_order_weiyuejin_state));
		click(progress, R.id.layout_order_submit_state);
		OrderRenterInfoActivity info = next(progress, OrderRenterInfoActivity.class);
		// Day 1 at 10:00 to day 3 at 10:00 shows as two days of use; the 460.0 is rent plus
		// insurance.
		assertEquals("0年0月2天0时0分", text(info, R.id.tv_order_use_time));
		assertEquals("460.0元", text(info, R.id.tv_order_zuche_money));
		click(progress, R.id.bt_link_carhoster);
		// The call button starts a tel: intent for the phone the owner registered with.
		assertEquals("tel:" + ownerPhone, shadowOf(progress).getNextStartedActivity().getData().toString());
	}

	@Test
	public void takeTheCar() {
		String id = orderId(booked(1));
		advance(id, 5);
		// At status 5 the order is in use and appears on trips tab 1.
		OrderProgressActivity progress = trip(1);
		click(progress, R.id.layout_order_jiaoche);
		OrderRenterTakeVoitureActivity take = next(progress, OrderRenterTakeVoitureActivity.class);
		assertEquals("用车中...", text(take, R.id.tv_order_tip_info));
		click(take, R.id.bt_order_ok);
		waitFor(() -> text(take, R.id.tv_order_tip_info).equals("已确认交车"));
		// Confirming the handover stores a pickTime on the order.
		assertTrue(query(id).containsKey("pickTime"));
		take.onBackPressed();
		answer(progress, take);
		click(progress, R.id.layout_order_return_car);
		next(progress, OrderRenterReturnVoitureActivity.class);
		// The return screen opens with its upload form dialog already shown.
		assertTrue(ShadowDialog.getLatestDialog() instanceof UploadReturnCarInfoDialog);
	}

	@Test
	public void returnTheCarWithAFuelGaugePhoto() throws Exception {
		// Way 3 returns the car at the original fuel level, so the form asks for a photo of the
		// fuel gauge.
		String id = orderId(booked(3));
		advance(id, 5);
		OrderProgressActivity progress = trip(1);
		click(progress, R.id.layout_order_return_car);
		OrderRenterReturnVoitureActivity back = next(progress, OrderRenterReturnVoitureActivity.class);
		Dialog form = ShadowDialog.getLatestDialog();
		assertEquals("原油位交车", text(form, R.id.tv_order_exchange_car_way));
		form.findViewById(R.id.bt_order_ok).performClick();
		assertEquals("请上传油位表图片", ShadowToast.getTextOfLatestToast());
		// camera supplies a picture for the gauge row; without one the form refused to submit.
		camera(back, form.findViewById(R.id.tv_upload_oil_epitope));
		form.findViewById(R.id.bt_order_ok).performClick();
		waitFor(() -> text(back, R.id.tv_order_tip_info).startsWith("尊敬的客户"));
		JSONObject order = query(id);
		// The submitted return moves the order to status 8, and the stored gauge path must serve a
		// non-empty file under the server's prefix.
		assertEquals(8, order.getIntValue("status"));
		assertTrue(new URL("http://127.0.0.1/carrental" + order.getString("afterOilGauge")).openStream().readAllBytes().length > 0);
		click(back, R.id.tv_oil_meter);
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.layout_oil_epitope_after).getVisibility());
	}

	@Test
	public void finishedOrderShowsTheCostsAndTheOwnersReview() {
		String id = orderId(booked(2));
		// advance records 1000 km at pickup and 1100 at return, and the mileage way charges the
		// 56.0 of fuel shown below for those 100 km.
		advance(id, 8);
		post(owner, "/judge/addOwnerJudge", "param", json("orderId", id, "content", "准时还车", "zambia", 1, "flower", 0, "bad", 0));
		OrderProgressActivity progress = trip(2);
		click(progress, R.id.layout_order_finish);
		OrderFinishedActivity done = next(progress, OrderFinishedActivity.class);
		waitFor(() -> text(done, R.id.tv_order_judge_context).equals("准时还车"));
		// The finished screen shows the rent of 400.0, the fuel of 56.0 and a 460.0 total that
		// leaves out the fuel.
		assertEquals("400.0元 按里程计算(付油费):56.0元 460.0元", text(done, R.id.tv_order_zujin) + " " + text(done, R.id.tv_order_youhao)
				+ " " + text(done, R.id.tv_order_zuche_money));
	}

	@Test
	public void renterAndOwnerReviewEachOther() {
		String id = orderId(booked(1));
		advance(id, 8);
		OrderProgressActivity progress = trip(2);
		click(progress, R.id.layout_order_judge);
		answer(progress, review(next(progress, UserJudgeActivity.class), "车况很好"));
		assertEquals("完成", text(progress, R.id.tv_order_pingjia_state));
		// The owner's side is checked through the UI, so the app logs in again as the owner.
		logIn(ownerPhone);
		MainActivity main = main();
		click(main, R.id.rb_user_center);
		View ownerPage = page(main, 1);
		((ViewPager) main.findViewById(R.id.vp_tab_pager)).setCurrentItem(1);
		ownerPage.findViewById(R.id.layout_rent_voiture).performClick();
		OwnerRentalOrderActivity rentals = next(main, OwnerRentalOrderActivity.class);
		ListView orders = tab(rentals, 2, R.id.lv_owner_order);
		TextView state = orders.getAdapter().getView(1, null, orders).findViewById(R.id.tv_rent_state);
		((Spanned) state.getText()).getSpans(0, state.length(), ClickableSpan.class)[0].onClick(state);
		review(next(rentals, UserJudgeActivity.class), "爱惜车辆");
		// Kind 0 returns the renter's review and kind 1 the owner's.
		assertEquals("车况很好", judge(id, 0));
		assertEquals("爱惜车辆", judge(id, 1));
	}

	@Test
	public void quoteFollowsTheDatesAndTheCar() {
		// This car is made without long rent, which the monthly button checks below.
		int cid = newCar(owner, "longrent", false);
		loggedInUser();
		Voiture car = post(null, "/voiture/query", "param", json("cid", cid)).getObject("entity", Voiture.class);
		OrderCreateActivity create = launch(OrderCreateActivity.class, new Intent().putExtra("VOITURE_INFO", car));
		// The monthly button needs dates first and only toasts until they are picked.
		click(create, R.id.time_one_month);
		assertEquals("请选择租车日期", ShadowToast.getTextOfLatestToast());
		pick(create, R.id.layout_select_start_time, 1, 10);
		pick(create, R.id.layout_select_end_time, 3, 13);
		waitFor(() -> create.findViewById(R.id.create_order).isEnabled());
		// Day 1 10:00 to day 3 13:00 is quoted at 460.0 rent and 90.0 insurance, 550.0 in all.
		assertEquals("460.0元 90.0元 550.0元", text(create, R.id.tv_order_rent_money) + " " + text(create, R.id.tv_order_insurance_money)
				+ " " + text(create, R.id.tv_order_car_all_money));
		// With a day price of 0 the next quote fails, and the create button stays disabled.
		post(owner, "/voiture/modify", "param", json("cid", cid, "dayprice", 0));
		pick(create, R.id.layout_select_end_time, 4, 13);
		waitFor(() -> "获取订单费用失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.findViewById(R.id.create_order).isEnabled());
		click(create, R.id.time_one_month);
		assertTrue(text(create, R.id.tv_order_tip).startsWith("对不起,本车辆尚不支持长租"));
		assertFalse(create.findViewById(R.id.create_order).isEnabled());
		CalendarActivity pickup = launch(CalendarActivity.class, new Intent().putExtra("date_type", 2));
		// A pickup today at the current time (hour -1 leaves the wheels as they are) is rejected
		// as less than 30 minutes ahead.
		tap(pickup, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), -1);
		assertEquals("至少提前30分钟租车", ShadowToast.getTextOfLatestToast());
		// The return calendar is given a pickup at 10:00 on the first; 9:00 comes before it, and
		// 11:00 is under the two-hour minimum.
		CalendarActivity back = launch(CalendarActivity.class, new Intent().putExtra("date_type", 1).putExtra("select_date_value", "2030-01-01 10:00"));
		tap(back, 1, 9);
		assertEquals("还车时间不能小于借车时间", ShadowToast.getTextOfLatestToast());
		tap(back, 1, 11);
		assertEquals("租期至少为2小时", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void progressShowsAndOffersTheStepsOfEachStatus() {
		int[] steps = { R.id.layout_order_submit_state, R.id.layout_order_pay_deposit, R.id.bt_link_carhoster, R.id.layout_order_pay_weiyuejin,
				R.id.layout_order_jiaoche, R.id.layout_order_return_car, R.id.layout_order_judge, R.id.layout_order_finish };
		int[] states = { R.id.tv_order_zhifu_state, R.id.tv_order_owner_state, R.id.tv_order_weiyuejin_state, R.id.tv_order_jiaoche_state,
				R.id.tv_order_return_car_state, R.id.tv_order_pingjia_state };
		// Each row is the status, then one digit per entry of steps (1 when it has a click
		// listener), then the texts of states; status 6 has no row.
		String[] expected = { "1 11000000 未完成 未完成 未完成 未完成 未完成 未完成", "2 11100000 完成 未完成 未完成 未完成 未完成 未完成",
				"3 11110000 完成 完成 未完成 未完成 未完成 未完成", "4 11110000 完成 完成 完成 等待车主交车 未完成 未完成",
				"5 11111100 完成 完成 完成 完成 租客确认还车 未完成", "7 11000000 完成 已被车主拒绝 未完成 未完成 未完成 未完成",
				"8 11010011 完成 完成 完成 完成 完成 未完成" };
		for (String row : expected) {
			OrderInfo order = new OrderInfo();
			// Only the first character is parsed, so every status in the table is a single digit.
			order.setStatus(Integer.parseInt(row.substring(0, 1)));
			OrderProgressActivity progress = launch(OrderProgressActivity.class, new Intent().putExtra("order_info", order)
					.putExtra("VOITURE_INFO", new Voiture()));
			// substring(0, 2) copies the status and its space, so the built string matches the
			// row's layout.
			StringBuilder shown = new StringBuilder(row.substring(0, 2));
			for (int step : steps)
				shown.append(progress.findViewById(step).hasOnClickListeners() ? 1 : 0);
			for (int state : states)
				shown.append(' ').append(text(progress, state));
			assertEquals(row, shown.toString());
		}
		OrderInfo paid = new OrderInfo();
		paid.setStatus(2);
		// An order already at status 2, opened with payment type 21, shows a disabled pay button
		// reading paid.
		OrderPayCoastActivity pay = launch(OrderPayCoastActivity.class, new Intent().putExtra("order_info", paid).putExtra("支付类型", 21));
		assertFalse(pay.findViewById(R.id.bt_pay).isEnabled());
		assertEquals("已支付", text(pay, R.id.bt_pay));
	}

	@Test
	public void orderWithoutInsuranceShowsItsTotal() {
		OrderInfo order = new OrderInfo();
		// The times are 172800 s, two days, apart; with no insurance set, the total shown is just
		// the 400.5 lease cost.
		order.setStartTime(1900000000);
		order.setEndTime(1900172800);
		order.setType(1);
		order.setLeaseCosts(400.5f);
		assertEquals("400.5元", text(launch(OrderRenterInfoActivity.class, new Intent().putExtra("order_info", order)), R.id.tv_order_zuche_money));
	}

	@Test
	public void recreatedTripsRefreshAfterALoginAndKeepTheirTabs() {
		renter = verifiedRenter();
		post(renter, "/order/add", "param", json("cid", newCar(owner), "startTime", 1900000000, "endTime", 1900172800, "type", 1));
		ActivityController<RenterTravelOrderActivity> screen = Robolectric.buildActivity(RenterTravelOrderActivity.class).setup();
		// The trips screen is recreated before the result arrives, so the recreated screen is the
		// one that must refresh.
		RenterTravelOrderActivity trips = screen.recreate().get();
		// Request 1 returning OK is delivered as it would be after a login; the order posted above
		// must then show on tab 0.
		shadowOf(trips).callOnActivityResult(1, Activity.RESULT_OK, null);
		tab(trips, 0, R.id.lv_renter_order);
		// The in-use tab has no order, so it shows its empty tip.
		View using = page(trips, 1);
		waitFor(() -> using.findViewById(R.id.tv_empty_tip) != null);
		assertEquals("亲，您当前还没有进行中的订单", text(using, R.id.tv_empty_tip));
	}

	@Test
	public void returnWithAFullTankOrByMileage() {
		renter = verifiedRenter();
		OrderRenterReturnVoitureActivity full = returnScreen(newCar(owner), 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_order_ok).performClick();
		// Returning with a full tank charges no fuel: 400.0 rent plus 60.0 insurance make 460.0.
		waitFor(() -> text(full, R.id.tv_order_tip_info).endsWith("本次消费总计460.0元,其中租金400.0元,保险60.0元"));
		assertEquals(8, query(orderId(full)).getIntValue("status"));
		OrderRenterReturnVoitureActivity km = returnScreen(newCar(owner), 2);
		Dialog form = ShadowDialog.getLatestDialog();
		// An empty mileage, one below the 1000 recorded at pickup, and one too large are each
		// refused with their own toast.
		for (String[] mileage : new String[][] { { "", "还车里程不能为空!" }, { "1000", "还车里程不能小于租车时的里程" }, { "99999999999", "输入的还车里程数不正确" } }) {
			((EditText) form.findViewById(R.id.et_after_mileage)).setText(mileage[0]);
			form.findViewById(R.id.bt_order_ok).performClick();
			assertEquals(mileage[1], ShadowToast.getTextOfLatestToast());
		}
		((EditText) form.findViewById(R.id.et_after_mileage)).setText("1100");
		form.findViewById(R.id.bt_order_ok).performClick();
		// 1100 km is accepted; 400.0 rent, 56.0 fuel and 60.0 insurance make 516.0.
		waitFor(() -> text(km, R.id.tv_order_tip_info).endsWith("本次消费总计516.0元,其中租金400.0元,油费56.0元,保险60.0元"));
		assertEquals(8, query(orderId(km)).getIntValue("status"));
	}

	JSONObject query(String orderId) {
		return post(renter, "/order/query", "param", json("orderId", orderId)).getJSONObject("entity");
	}

	static String orderId(Activity screen) {
		// Every screen under test gets its order in the "order_info" extra, so the id is read from
		// there.
		return ((OrderInfo) screen.getIntent().getSerializableExtra("order_info")).getOrderId();
	}

	/** The first judge of the kind (0 by the renter, 1 by the owner) of the order on the stand-in. */
	String judge(String orderId, int kind) {
		return post(renter, "/judge/findOrderJudge", "param", json("orderId", orderId, "type", kind)).getJSONArray("entity")
				.getJSONObject(0).getString("content");
	}

	/** A verified renter logged in through the login screen; returns its session. */
	static String verifiedRenter() {
		// renter registers the phone and returns its session, and logIn also signs the app's
		// screens in with that phone.
		String phone = newPhone(), session = renter(phone);
		logIn(phone);
		return session;
	}

	/** Pays what is due through the stand-in as the renter's app would, with the payment backend's notice. */
	void pay(String orderId, String type) {
		// getPayInfo returns the renter's cards and the amount due for this payment type.
		JSONObject due = post(renter, "/order/getPayInfo", "param", json("orderId", orderId, "type", type)).getJSONObject("entity");
		String tn = post(renter, "/order/" + type, "param", json("orderId", orderId, "bankcardId", due.getJSONArray("bankcardList")
				.getJSONObject(0).get("id"), type.equals("deposit") ? "deposit" : "deposit2", due.get("amtNeed"))).getJSONObject("entity").getString("tn");
		assertTrue(Servers.paymentNotified(tn));
	}

	/** Moves the order on through the stand-in as the renter and the owner would, up to the status. */
	void advance(String orderId, int status) {
		// One body serves accept, pickReady and backReady, carrying the 1000 and 1100 km mileages
		// and the gauge path that later screens show.
		String order = json("orderId", orderId, "beforeTraveled", 1000, "oil", "92号", "beforeOilGauge", "/upload/gauge.jpg",
				"afterTraveled", 1100, "afterOilGauge", "/upload/gauge.jpg");
		// The steps run in order and each one stops at the status asked for: 2 pays the deposit, 3
		// accepts, 4 pays the second amount, 5 readies the pickup, 8 readies the return.
		if (status >= 2)
			pay(orderId, "deposit");
		if (status >= 3)
			post(owner, "/order/accept", "param", order);
		if (status >= 4)
			pay(orderId, "ensure");
		if (status >= 5)
			post(owner, "/order/pickReady", "param", order);
		if (status >= 8)
			post(renter, "/order/backReady", "param", order);
		// No step leads to status 6 or 7, so asking for either fails this check.
		assertEquals(status, query(orderId).getIntValue("status"));
	}

	/** The pay screen's pay button; the UnionPay stand-in pays when the test lets it, and then the payment backend tells the server. */
	static void unionPay(OrderPayCoastActivity pay, boolean paid) {
		// The result is set before the pay button starts PayActivity; when paid is false none is
		// set, and the test expects a failed payment.
		if (paid)
			PayActivity.setNextResult("success");
		click(pay, R.id.bt_pay);
		Activity unionpay = opened(pay, PayActivity.class);
		if (paid)
			assertTrue(Servers.paymentNotified(unionpay.getIntent().getStringExtra("tn")));
		answer(pay, unionpay);
	}

	/** The main screen's car list searched from the car's spot, then the car's screen. */
	static VoitureInfoActivity carScreen(int cid) {
		// The search location is taken from this property, moved to the car's spot for the search
		// and put back afterwards.
		String home = System.getProperty("baidu.location");
		// Each car gets its own latitude: for cid 123, 123 % 50 = 23 and 28.1 + 23 * 0.004 =
		// 28.192.
		System.setProperty("baidu.location", (28.1 + cid % 50 * 0.004) + ",112.9");
		MainActivity main = main();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_search_cars)).getRefreshableView();
		try {
			waitFor(() -> list.getCount() > 1 && list.getItemAtPosition(1) instanceof Voiture);
		} finally {
			System.setProperty("baidu.location", home);
		}
		// Position 1 of the list must be the car itself, the nearest to the search spot.
		assertEquals(cid, (int) ((Voiture) list.getItemAtPosition(1)).getCid());
		list.performItemClick(null, 1, 1);
		VoitureInfoActivity info = next(main, VoitureInfoActivity.class);
		waitFor(() -> text(info, R.id.tv_car_licenceplate_info).startsWith("湘A"));
		return info;
	}

	/** Search, the car, its day, then on the order screen the return day, the way and the quote; creates the order. */
	static OrderProgressActivity book(int cid, int way) {
		VoitureInfoActivity info = carScreen(cid);
		// The pickup is day 1 at 10:00 and the return below is day 3 at 10:00, the two days the
		// tests price.
		pick(info, R.id.tv_car_rent_date, 1, 10);
		OrderCreateActivity create = next(info, OrderCreateActivity.class);
		pick(create, R.id.layout_select_end_time, 3, 10);
		waitFor(() -> create.findViewById(R.id.create_order).isEnabled());
		click(create, R.id.layout_exchange_way);
		// Ways are numbered from 1 and the choice dialog from 0.
		choose(way - 1);
		click(create, R.id.create_order);
		return opened(create, OrderProgressActivity.class);
	}

	/** Main screen, user center, my trips. */
	static RenterTravelOrderActivity trips() {
		MainActivity main = main();
		click(main, R.id.rb_user_center);
		// Page 0 of the user center is the renter page, which holds the trips row.
		page(main, 0).findViewById(R.id.layout_user_travel).performClick();
		return next(main, RenterTravelOrderActivity.class);
	}

	/** My trips, the tab, its first order: the order's progress screen. */
	static OrderProgressActivity trip(int tab) {
		RenterTravelOrderActivity trips = trips();
		ListView orders = tab(trips, tab, R.id.lv_renter_order);
		// Position 1 holds the tab's first order, the same position tab waits on.
		orders.performItemClick(orders.getAdapter().getView(1, null, orders), 1, 1);
		return next(trips, OrderProgressActivity.class);
	}

	/** The list of a tab of an orders screen, once it shows an order. */
	static ListView tab(FragmentActivity screen, int tab, int list) {
		ListView orders = ((PullToRefreshListView) page(screen, tab).findViewById(list)).getRefreshableView();
		// Position 1 must already hold an OrderInfo, meaning the first page has loaded.
		waitFor(() -> orders.getCount() > 1 && orders.getItemAtPosition(1) instanceof OrderInfo);
		return orders;
	}

	/** Likes, writes and submits a review; the screen closes. */
	static UserJudgeActivity review(UserJudgeActivity judge, String words) {
		click(judge, R.id.rb_judge1);
		type(judge, R.id.et_text, words);
		click(judge, R.id.bt_submit);
		waitFor(judge::isFinishing);
		return judge;
	}

	/** An order made on the stand-in and moved to the car in use, then the return screen for it. */
	OrderRenterReturnVoitureActivity returnScreen(int cid, int type) {
		// The order spans 172800 s, two days, and advance then takes it to status 5, the car in
		// use.
		String id = post(renter, "/order/add", "param", json("cid", cid, "startTime", 1900000000, "endTime", 1900172800, "type", type))
				.getJSONObject("entity").getString("orderId");
		advance(id, 5);
		return launch(OrderRenterReturnVoitureActivity.class, new Intent().putExtra("order_info", query(id).toJavaObject(OrderInfo.class)));
	}

	/** Taps the date row; in the calendar, the day (next month for the pickup) at the hour; the date goes back. */
	static void pick(Activity from, int row, int day, int hour) {
		click(from, row);
		CalendarActivity calendar = next(from, CalendarActivity.class);
		// Pickup calendars (date_type 2) switch to the next month first so that the chosen day
		// lies in the future.
		if (calendar.getIntent().getIntExtra("date_type", 0) == 2)
			click(calendar, R.id.iv_next_month);
		tap(calendar, day, hour);
		answer(from, calendar);
	}

	/** Taps the day in the calendar, sets the hour (unless -1) on the time wheels and confirms. */
	static void tap(CalendarActivity calendar, int day, int hour) {
		GridView grid = calendar.findViewById(R.id.gv_date_list);
		int at = 0;
		while (((CalendarInfo) grid.getItemAtPosition(at)).getDay() != day)
			at++;
		// Clicking the day opens the time dialog, which is read next as the latest dialog.
		grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
		Dialog timer = ShadowDialog.getLatestDialog();
		// The minute wheel is reset to 0 so the time is exactly the hour asked for.
		if (hour >= 0) {
			((WheelView) timer.findViewById(R.id.hour)).setCurrentItem(hour);
			((WheelView) timer.findViewById(R.id.min)).setCurrentItem(0);
		}
		timer.findViewById(R.id.button_ok).performClick();
	}

	/** The main screen launched anew; the screens started before are dropped (Robolectric keeps one list for all). */
	static MainActivity main() {
		MainActivity main = launch(MainActivity.class);
		// Draining the shared list of started activities makes later next and opened calls see
		// only screens started after this launch.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		return main;
	}

	/** The screen another one started, once it has been started. */
	static <T extends Activity> T opened(Activity from, Class<T> screen) {
		// Screens are often started after a server reply, so this waits for the start before
		// handing over to next.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, screen);
	}
}
