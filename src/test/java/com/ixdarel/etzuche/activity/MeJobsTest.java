/*
 * Robolectric tests of the logged-in user's own screens: the user center with its renter and owner
 * pages, profile editing, document uploads, bank cards and the card scanner, and the owner's
 * wallet with withdrawals. Most tests log in first, set up state on the server with post, drive
 * the screens and then read the server back to check what was saved. Helpers open the user center
 * (center), record which screen a tap starts (tap), type key by key so input watchers run per key
 * (keys), and build income through a full rental order (earn).
 */
package com.ixdarel.etzuche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdarel.JobTest;
import com.ixdarel.activity.fragment.OwnerCenterFragment;
import com.ixdarel.activity.fragment.RenterCenterFragment;
import com.ixdarel.activity.fragment.UserFinanceWithdrawApplyFragment;
import com.ixdarel.activity.fragment.UserFinanceWithdrawRecordsFragment;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.BankCardFormatInputUtil;
import com.ixdarel.etzuche.uiutil.BankCardOutDateInputUtil;
import com.ixdarel.etzuche.view.dialog.RegionSelectorDialog;
import com.ixdarel.stubs.Servers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Me and my money: user center, profile, verification, bank cards, wallet. */
public class MeJobsTest extends JobTest {

	/** The app copies the region database into its data folder once a process; each test has a new folder. */
	@Test
	public void userCenterShowsTheUserAndOpensEachEntry() {
		String phone = loggedInUser();
		MainActivity main = center();
		// The header shows the cached user's name and the phone returned by the login.
		assertEquals(ETApplication.getUserInfo().getString("userName"), text(main, R.id.tv_user_name));
		assertEquals(phone, text(main, R.id.tv_user_phone));
		View renter = view(main, RenterCenterFragment.class), owner = view(main, OwnerCenterFragment.class);
		// Each page hides the other role's entries: the renter page has no rental orders and the
		// owner page has no trips.
		assertEquals(View.GONE, renter.findViewById(R.id.layout_rent_voiture).getVisibility());
		assertEquals(View.GONE, owner.findViewById(R.id.layout_user_travel).getVisibility());
		assertEquals("敬请期待", text(renter, R.id.tv_user_account_tip));
		// The renter page opens the checklist with user_type 3 and the owner page uses 4; done()
		// relies on this split.
		assertEquals(3, tap(main, renter, R.id.layout_user_verify, UserAuthenticationActivity.class).getIntExtra("user_type", 0));
		tap(main, renter, R.id.layout_user_travel, RenterTravelOrderActivity.class);
		tap(main, renter, R.id.layout_renter_collection, UserCollectionCarsActivity.class);
		tap(main, renter, R.id.system_setting, UserSystemSettingActivity.class);
		assertEquals(4, tap(main, owner, R.id.layout_user_verify, UserAuthenticationActivity.class).getIntExtra("user_type", 0));
		assertEquals(4, tap(main, owner, R.id.layout_user_account, UserFinanceMainActivity.class).getIntExtra("user_type", 0));
		tap(main, owner, R.id.layout_rent_voiture, OwnerRentalOrderActivity.class);
		// Car management starts no screen; it switches MainActivity to the car-sharing tab.
		owner.findViewById(R.id.layout_car_management).performClick();
		settle();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_share_car)).isChecked());

		MessageObject message = new MessageObject();
		message.setMessageTag(MessageType.MSG_OWNER_TAG);
		// An owner-tagged message broadcast raises the owner's rental badge to 1 and leaves the
		// renter's badge hidden.
		main.sendBroadcast(new Intent(MessageType.MSG_OWNER).putExtra("message", message));
		settle();
		assertEquals("1", text(owner, R.id.tv_owner_rental_tip));
		assertEquals(View.GONE, renter.findViewById(R.id.tv_renter_travel_tip).getVisibility());
	}

	@Test
	public void profileChangesNameSexRegionPasswordAndAvatar() {
		String phone = loggedInUser();
		MainActivity main = center();
		click(main, R.id.iv_write_user_info);
		UserInfoSettingActivity profile = next(main, UserInfoSettingActivity.class);
		// Edits only start once the profile's loading view is gone, so dialogs open on the loaded
		// user.
		waitFor(() -> profile.findViewById(R.id.layout_loading_view).getVisibility() == View.GONE);
		click(profile, R.id.layout_user_true_name);
		((EditText) dialog().findViewById(R.id.et_value)).setText("张三");
		dialog().findViewById(R.id.bt_ok).performClick();
		click(profile, R.id.layout_user_sexy);
		choose(0);
		assertEquals("男", text(profile, R.id.tv_user_sex));

		click(profile, R.id.layout_user_address);
		RegionSelectorDialog region = (RegionSelectorDialog) dialog();
		// The region dialog starts at the located region.
		waitFor(() -> text(region, R.id.tv_location_address).equals("湖南省 长沙市 芙蓉区"));
		// After the wheel is dragged to its end, the dialog reports its first region, which is
		// then dropped by tapping the located address.
		swipe(region.findViewById(R.id.province));
		assertEquals("广东省 广州市 荔湾区", region.getAddressInfo());
		region.findViewById(R.id.tv_location_address).performClick();
		region.findViewById(R.id.bt_ok).performClick();
		assertEquals("湖南省 长沙市 芙蓉区", text(profile, R.id.tv_user_address));

		click(profile, R.id.layout_user_passwd_setting);
		((EditText) dialog().findViewById(R.id.et_value)).setText("secret2");
		dialog().findViewById(R.id.bt_ok).performClick();
		waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		click(profile, R.id.user_icon);
		album(profile);
		waitFor(() -> "上传图片成功".equals(ShadowToast.getTextOfLatestToast()));
		click(profile, R.id.save);
		waitFor(profile::isFinishing);

		JSONObject user = post(null, "/user/getUserById", "id", ETApplication.getLoginUserId()).getJSONObject("entity");
		assertEquals("张三", user.getString("userName"));
		// Picking the first sex choice is stored on the server as true.
		assertTrue(user.getBoolean("sex"));
		assertEquals("湖南省 长沙市 芙蓉区", user.getString("address"));
		assertTrue(user.getString("faceIcon").startsWith("/upload/"));
		// Fields the profile never set stay null after saving.
		assertNull(user.getString("email"));
		assertNull(user.getString("college"));
		// The changed password works for a direct server login.
		assertTrue(post(null, "/user/login", "param", json("phone", phone, "passwd", "secret2")).containsKey("SKey"));
		// The profile screen's result is fed back to main by hand so the header reloads the new
		// name.
		shadowOf(main).receiveResult(profile.getIntent(), Activity.RESULT_OK, null);
		assertEquals("张三", text(main, R.id.tv_user_name));
	}

	@Test
	public void renterUploadsIdCardAndDrivingLicence() {
		loggedInUser();
		MainActivity main = center();
		view(main, RenterCenterFragment.class).findViewById(R.id.layout_user_verify).performClick();
		UserAuthenticationActivity checklist = checklist(next(main, UserAuthenticationActivity.class));
		// Both documents use the same upload screen; each finished upload is answered back to the
		// checklist before the next row.
		for (int row : new int[] { R.id.layout_idcard_authentication, R.id.layout_driving_license_authentication }) {
			click(checklist, row);
			AuthenticationActivity upload = next(checklist, AuthenticationActivity.class);
			click(upload, R.id.iv_add_photo);
			album(upload);
			click(upload, R.id.bt_post_photo);
			waitFor(upload::isFinishing);
			answer(checklist, upload);
		}
		assertEquals("审核中", text(checklist, R.id.tv_driver_idcard_authentication));
		assertEquals("审核中", text(checklist, R.id.tv_driver_drivercard_authentication));
		JSONObject user = post(null, "/user/getUserById", "id", ETApplication.getLoginUserId()).getJSONObject("entity");
		assertTrue(user.getString("idcardFront").startsWith("/upload/"));
		assertTrue(user.getString("driverLicense").startsWith("/upload/"));
		// Uploads leave the renter unapproved while the checklist shows them as under review.
		assertFalse(user.getBoolean("tenantAuthed"));
	}

	@Test
	public void renterAddsThenChangesABankCardAndOpensTheScanner() {
		String phone = loggedInUser();
		MainActivity main = center();
		view(main, RenterCenterFragment.class).findViewById(R.id.layout_user_verify).performClick();
		UserAuthenticationActivity checklist = checklist(next(main, UserAuthenticationActivity.class));
		click(checklist, R.id.layout_credit_card_authentication);
		BankCardAddActivity add = next(checklist, BankCardAddActivity.class);
		waitFor(() -> add.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
		// Typed key by key so the card formatter and the expiry formatter see each key as a
		// keyboard would send it.
		keys((EditText) add.findViewById(R.id.et_bankcard_number), "6222021234567890123");
		keys((EditText) add.findViewById(R.id.et_bankcard_outdate), "1230");
		keys((EditText) add.findViewById(R.id.et_bankcard_ccv_code), "123");
		click(add, R.id.tv_bankcard_type);
		choose(2);
		click(add, R.id.layout_actionbar_right);
		waitFor(add::isFinishing);
		answer(checklist, add);
		assertEquals("已绑定", text(checklist, R.id.tv_driver_bankcard_authentication));

		click(checklist, R.id.layout_credit_card_authentication);
		BankCardAddActivity change = next(checklist, BankCardAddActivity.class);
		EditText number = (EditText) change.findViewById(R.id.et_bankcard_number);
		// When the card is opened again, the number comes back grouped in fours with the last
		// group left whole.
		waitFor(() -> text(number).equals("6222 0212 3456 7890123"));
		assertEquals("中国银行", text(change, R.id.tv_bankcard_type));
		assertEquals("12/30", text(change, R.id.et_bankcard_outdate));
		EditText ccv = (EditText) change.findViewById(R.id.et_bankcard_ccv_code);
		assertEquals("123", text(ccv));
		number.setText("");
		keys(number, "6225881234567890");
		ccv.setText("");
		keys(ccv, "456");
		click(change, R.id.layout_actionbar_right);
		waitFor(change::isFinishing);
		assertEquals("修改信用卡成功!", ShadowToast.getTextOfLatestToast());
		// The server keeps the digits without the spaces shown, and the bank chosen before is
		// unchanged.
		JSONObject card = post(session(phone), "/user/bankcards").getJSONArray("entity").getJSONObject(0);
		assertEquals("6225881234567890", card.getString("cardNo"));
		assertEquals("中国银行", card.getString("bankName"));
		assertEquals("456", card.getString("cardSec"));

		click(change, R.id.iv_scan_bankcard);
		Intent intent = shadowOf(change).getNextStartedActivity();
		assertEquals(ScanBankActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ScanBankActivity> scan = Robolectric.buildActivity(ScanBankActivity.class, intent).setup();
		SurfaceView surface = (SurfaceView) scan.get().findViewById(R.id.sv_camear);
		// The fake surface never reports itself created, so the callbacks are called directly to
		// start the camera.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		// The screen's camera is read from its private field "camera" to check the preview state.
		Camera camera = ReflectionHelpers.getField(scan.get(), "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		// Pausing the scanner must stop the camera preview.
		scan.pause();
		assertFalse(shadowOf(camera).isPreviewing());
	}

	@Test
	public void ownerSeesIncomeAndWithdraws() {
		String phone = loggedInUser();
		earn(phone, 300);
		MainActivity main = center();
		view(main, OwnerCenterFragment.class).findViewById(R.id.layout_user_account).performClick();
		UserFinanceMainActivity wallet = next(main, UserFinanceMainActivity.class);
		waitFor(() -> text(wallet, R.id.tv_useable_money).equals("300.0元"));
		assertEquals("0.0元", text(wallet, R.id.tv_freeze_money));
		click(wallet, R.id.tv_money_budget);
		UserFinanceBalanceActivity balance = next(wallet, UserFinanceBalanceActivity.class);
		waitFor(() -> adapter(balance.findViewById(R.id.lv_budget_list)).getCount() == 1);
		assertEquals("300.0", text(adapter(balance.findViewById(R.id.lv_budget_list)).getView(0, null, null), R.id.tv_trade_moneys));

		click(wallet, R.id.tv_money_deposit);
		// Built from the intent the wallet started and then recreated, so the apply and records
		// pages must come back after recreation.
		UserFinanceWithdrawActivity withdraw = Robolectric.buildActivity(UserFinanceWithdrawActivity.class,
				shadowOf(wallet).getNextStartedActivity()).setup().recreate().get();
		View apply = view(withdraw, UserFinanceWithdrawApplyFragment.class);
		EditText money = (EditText) apply.findViewById(R.id.et_withdraw_deposit_money);
		waitFor(() -> "最多可提现300.0元".equals(String.valueOf(money.getHint())));
		keys(money, "120");
		keys((EditText) apply.findViewById(R.id.et_withdraw_deposit_account), "6222021234567890123");
		keys((EditText) apply.findViewById(R.id.et_withdraw_deposit_name), "张三");
		apply.findViewById(R.id.tv_withdraw_account_type).performClick();
		// The first account type is the one the server records as the bank name checked at 816.
		choose(0);
		apply.findViewById(R.id.bt_apply).performClick();
		waitFor(() -> "申请提现成功!".equals(ShadowToast.getTextOfLatestToast()));
		// A successful application moves the pager to the records page.
		assertEquals(1, ((ViewPager) withdraw.findViewById(R.id.vp_deposit_pager)).getCurrentItem());
		View records = view(withdraw, UserFinanceWithdrawRecordsFragment.class);
		waitFor(() -> adapter(records.findViewById(R.id.lv_deposit_record_list)).getCount() == 1);
		JSONObject record = post(session(phone), "/user/getwithdraw").getJSONArray("entity").getJSONObject(0);
		assertEquals("120", record.getString("amt"));
		assertEquals("6222021234567890123", record.getString("cardNo"));
		assertEquals("中国工商银行", record.getString("bankName"));

		String other = newPhone();
		register(other, "secret1");
		// After another user logs in, both open lists must refresh to that user's empty data.
		logIn(other);
		emptied((PullToRefreshListView) records.findViewById(R.id.lv_deposit_record_list));
		PullToRefreshListView budget = (PullToRefreshListView) balance.findViewById(R.id.lv_budget_list);
		emptied(budget);
		// With a session the server rejects, the pull gets the 211 message and the list leaves its
		// refreshing state.
		ETApplication.setSessionKey("EXPIRED");
		pull(budget, false);
		waitFor(() -> ShadowToast.showedToast("登录已失效,请重新登录(211)"));
		assertFalse(budget.isRefreshing());
	}

	@Test
	public void favouritesRemovedElsewhereAreGoneOnRefresh() {
		int cid = newCar(register(newPhone(), "secret1"));
		String me = session(loggedInUser());
		post(me, "/voiture/addFavorite", "param", json("cid", cid));
		UserCollectionCarsActivity favourites = launch(UserCollectionCarsActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) favourites.findViewById(R.id.lv_collection_cars);
		waitFor(() -> adapter(list) != null && adapter(list).getCount() == 1);
		// The favourite is removed through the server, not on screen, so only a refresh can show
		// the change.
		post(me, "/voiture/cancelFavorite", "param", json("cid", cid));
		emptied(list);
	}

	/** Pulls the list down; once its rows are gone, the list view counts what its adapter holds. */
	private static void emptied(PullToRefreshListView pull) {
		pull(pull, false);
		waitFor(() -> adapter(pull).getCount() == 0);
		assertEquals(pull.getRefreshableView().getAdapter().getCount(), pull.getRefreshableView().getCount());
	}

	@Test
	public void bankCardAndExpiryAreFormattedAsTyped() {
		EditText number = new EditText(RuntimeEnvironment.getApplication()), expiry = new EditText(RuntimeEnvironment.getApplication());
		BankCardFormatInputUtil card = new BankCardFormatInputUtil(number);
		new BankCardOutDateInputUtil(expiry);
		// Letters and dashes are dropped and digits are grouped in fours: "6222a0212345678-9"
		// becomes "6222 0212 3456 789".
		keys(number, "6222a0212345678-9");
		assertEquals("6222 0212 3456 789", text(number));
		number.setSelection(10);
		// Deletes the space at index 9 with the cursor just after it. The digit before the space
		// goes instead, giving 14 digits regrouped as "6222 0213 4567 89".
		number.getText().delete(9, 10);
		assertEquals("6222 0213 4567 89", text(number));
		assertEquals("62220213456789", card.getBankCardNumber());
		// A 19-digit number set in code is grouped as three fours with the last seven digits
		// together.
		card.setBankCardFormatString("6225881234567890123");
		assertEquals("6225 8812 3456 7890123", text(number));
		// Non-digits are dropped and a slash goes after the month, so "1/2a25" becomes "12/25".
		keys(expiry, "1/2a25");
		assertEquals("12/25", text(expiry));
	}

	@Test
	public void withdrawalIsCheckedAgainstTheUsableMoney() {
		String phone = loggedInUser();
		UserFinanceWithdrawActivity poor = launch(UserFinanceWithdrawActivity.class);
		View apply = view(poor, UserFinanceWithdrawApplyFragment.class);
		// With no usable money, the apply button is disabled and says so.
		waitFor(() -> !apply.findViewById(R.id.bt_apply).isEnabled());
		assertEquals("暂无可申请提现金额", text(apply, R.id.bt_apply));

		earn(phone, 300);
		// A pending 100 withdrawal leaves 200 of the 300 usable, as the hint below shows.
		post(session(phone), "/user/addwithdraw", "param", json("amt", "100", "cardNo", "6222021234567890123"));
		UserFinanceWithdrawActivity withdraw = launch(UserFinanceWithdrawActivity.class);
		View form = view(withdraw, UserFinanceWithdrawApplyFragment.class);
		EditText money = (EditText) form.findViewById(R.id.et_withdraw_deposit_money);
		waitFor(() -> "最多可提现200.0元".equals(String.valueOf(money.getHint())));
		keys(money, "250");
		// The key that would make 250 is refused because it passes the 200 limit, so 25 remains.
		assertEquals("25", text(money));
		form.findViewById(R.id.bt_apply).performClick();
		// Money is checked before the account: with an amount but no account the account toast
		// shows, and with the amount cleared the amount toast shows.
		assertEquals("请输入提现账号", ShadowToast.getTextOfLatestToast());
		money.setText("");
		form.findViewById(R.id.bt_apply).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checklistIsDoneOnlyWithIdCardLicenceAndBankCard() {
		String session = session(loggedInUser());
		// Type 3 needs the ID card, the licence and a bank card, while type 4 is done with the two
		// documents alone.
		assertFalse(done(3));
		post(session, "/user/modify", "param", json("idcardFront", "/i.jpg", "driverLicense", "/d.jpg"));
		assertFalse(done(3));
		assertTrue(done(4));
		post(session, "/user/bankcard/add", "param", json("cardNo", "6222021234567890123", "bankName", "中国银行"));
		assertTrue(done(3));
	}

	/** Opens the checklist for the user type and leaves it: whether it reports all done. */
	private static boolean done(int type) {
		// Opens the checklist for the given user type and waits for it to load before leaving.
		UserAuthenticationActivity checklist = checklist(launch(UserAuthenticationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserAuthenticationActivity.class).putExtra("user_type", type)));
		checklist.onBackPressed();
		// Leaving reports RESULT_OK only when every item for that user type is complete.
		return shadowOf(checklist).getResultCode() == Activity.RESULT_OK;
	}

	private static UserAuthenticationActivity checklist(UserAuthenticationActivity checklist) {
		waitFor(() -> checklist.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
		return checklist;
	}

	/** MainActivity on the user-center tab after login, its pages built. */
	private static MainActivity center() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.rb_user_center);
		// Reading the owner page makes sure the user center's pages are built before callers look
		// up their views.
		view(main, OwnerCenterFragment.class);
		return main;
	}

	/** Taps an entry of a user-center page; returns the intent of the screen it opens. */
	private static Intent tap(Activity from, View page, int id, Class<?> screen) {
		page.findViewById(id).performClick();
		// Records the screen the tap starts instead of launching it, so callers can check its
		// extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Types as a keyboard does, one key at the cursor. */
	private static void keys(EditText field, String text) {
		for (char key : text.toCharArray())
			field.getText().insert(field.getSelectionEnd(), String.valueOf(key));
	}

	/** Drags a picker wheel up as far as it goes. */
	private static void swipe(View wheel) {
		long now = SystemClock.uptimeMillis();
		// Down at y 200, then one move and the up at y -4800, all with the same timestamp. This
		// drags far past the wheel's range so it stops at its first item.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, -5000 }, { MotionEvent.ACTION_UP, -5000 } })
			wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 10, 200 + step[1], 0));
	}

	/** A renter rents the owner's car for a day at the price and returns it: the owner earns the price. */
	private static void earn(String owner, int price) {
		String own = session(owner), rent = renter(newPhone());
		int cid = addCar(own, "dayprice", price).getIntValue("cid");
		int card = card(rent);
		// Times are in seconds; the order starts an hour from now and lasts one day, 86400
		// seconds.
		long start = System.currentTimeMillis() / 1000 + 3600;
		// The steps run in the order the order's lifecycle needs: booking, deposit paid, owner
		// accepts, second deposit paid, car handed over, car returned. Each payment is confirmed
		// through the stub server before the next step.
		String id = post(rent, "/order/add", "param", json("cid", cid, "startTime", start, "endTime", start + 86400))
				.getJSONObject("entity").getString("orderId");
		Servers.paymentNotified(post(rent, "/order/deposit", "param", json("orderId", id, "bankcardId", card, "deposit", price + 30))
				.getJSONObject("entity").getString("tn"));
		post(own, "/order/accept", "param", json("orderId", id));
		Servers.paymentNotified(post(rent, "/order/ensure", "param", json("orderId", id, "bankcardId", card, "deposit2", 2000))
				.getJSONObject("entity").getString("tn"));
		post(own, "/order/pickReady", "param", json("orderId", id));
		// Once the owner marks the car returned, the day's price becomes the owner's usable money.
		post(own, "/order/backFinish", "param", json("orderId", id));
	}
}
