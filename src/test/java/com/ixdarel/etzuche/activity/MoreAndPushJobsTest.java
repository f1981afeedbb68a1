/*
 * Robolectric tests drive the app's more tab and its handling of push broadcasts, checking
 * screens, badges, list rows, dialogs and toasts. Each test logs a user in, launches MainActivity
 * and walks from screen to screen with next(from, class), which takes the activity the previous
 * screen started. The push tests build broadcasts shaped like JPush deliveries with push(). They
 * hand opened-notification intents to the same running MainActivity through its
 * ActivityController, so its badges can be read again afterwards. Web pages are checked by
 * fetching the URL the WebView last loaded and looking for a heading in the body.
 */
package com.ixdarel.etzuche.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdarel.JobTest;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.view.dialog.OrderMessageDialog;
import com.ixdarel.stubs.Servers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class MoreAndPushJobsTest extends JobTest {

	/** The more tab opens help with its guide and pages, feedback, about us, invite, financing and insurance. */
	@Test
	public void moreTab() throws Exception {
		String phone = loggedInUser();
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.rb_more);
		// The more tab's rows may not exist right after the tab switch, so the test waits for the
		// help row before clicking it.
		waitFor(() -> main.findViewById(R.id.tv_more_help) != null);
		click(main, R.id.tv_more_help);
		UserHelpActivity help = next(main, UserHelpActivity.class);
		click(help, R.id.tv_rent_progress);
		assertEquals("租车流程", text(next(help, RentCarProgressGuideActivity.class), R.id.tv_actionbar_title));
		click(help, R.id.tv_renter);
		assertPage(next(help, WebViewActivity.class), "我是租客");
		click(help, R.id.tv_owner);
		assertPage(next(help, WebViewActivity.class), "我是车主");

		click(main, R.id.tv_more_advices);
		UserAdvicesActivity advices = next(main, UserAdvicesActivity.class);
		type(advices, R.id.et_text, "希望多一些七座车");
		click(advices, R.id.bt_submit);
		// A successful submit closes the feedback screen, so the toast is read only once the
		// screen is finishing.
		waitFor(advices::isFinishing);
		assertEquals("提交意见成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());

		click(main, R.id.tv_more_about_us);
		AboutUsActivity about = next(main, AboutUsActivity.class);
		click(about, R.id.layout_appsite);
		assertPage(next(about, WebViewActivity.class), "关于我们");

		click(main, R.id.tv_more_invite_friends);
		click(next(main, InviteFriendsActivity.class), R.id.tv_sms_invite);
		// ShareSDK.SHARES records the shares made so far; the first element of the newest entry
		// names the platform, which must be the short-message one.
		assertEquals(ShortMessage.NAME, ShareSDK.SHARES.get(ShareSDK.SHARES.size() - 1)[0]);

		click(main, R.id.tv_more_financing);
		// The financing form is expected to be prefilled with the phone of the user logged in at
		// the start.
		assertEquals(phone, text(next(main, FinancingBuyCarActivity.class), R.id.et_user_phone));
		click(main, R.id.tv_more_insurance);
		assertEquals("车险购买", text(next(main, VoitureInsuranceBuyActivity.class), R.id.tv_actionbar_title));
	}

	/** An owner's push shows on the badges, in the order list and the open order; handling the order clears it. */
	@Test
	public void orderPush() {
		loggedInUser();
		String orderId = paidOrder(ETApplication.getSessionKey());
		// A controller is kept instead of launch() so the test can later deliver new intents and
		// stop and start the same main screen.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		click(main, R.id.rb_user_center);
		page(main, 1);
		// A received notification with notifyId 2001 must raise both the user-center message badge
		// and the owner rental badge on page 1 to "1".
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 2001, orderId, "租客已支付押金");
		waitFor(() -> "1".equals(text(main, R.id.tv_user_message_tip))
				&& "1".equals(text(page(main, 1), R.id.tv_owner_rental_tip)));

		open(controller, 2001, orderId);
		OwnerRentalOrderActivity orders = next(main, OwnerRentalOrderActivity.class);
		ListView list = ((PullToRefreshListView) page(orders, 0).findViewById(R.id.lv_owner_order)).getRefreshableView();
		// The pull-to-refresh list's adapter also counts its own rows, so the test waits for more
		// than two and reads position 1 as the pushed order.
		waitFor(() -> list.getAdapter().getCount() > 2);
		View row = list.getAdapter().getView(1, null, list);
		// The order that has an unhandled push is drawn with a gray background.
		assertEquals(orders.getResources().getColor(R.color.gray), ((ColorDrawable) row.getBackground()).getColor());

		list.performItemClick(row, 1, 0);
		OrderOwnerHandleActivity order = next(orders, OrderOwnerHandleActivity.class);
		// A custom message that arrives while the order screen is open must show as an
		// OrderMessageDialog carrying the pushed text.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, 2001, orderId, "请尽快处理订单");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof OrderMessageDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("请尽快处理订单", text(ShadowDialog.getLatestDialog(), R.id.tv_message_text));
		// Confirming the dialog reloads the order, which the success toast reports.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		waitFor(() -> "更新订单数据成功!".equals(ShadowToast.getTextOfLatestToast()));
		click(order, R.id.bt_order_ok);
		waitFor(() -> "您已接收订单，等待租客确认".equals(text(order, R.id.tv_order_tip)));
		// Stopping and starting the main screen makes it read the badge again; once the order is
		// handled, the message tip is hidden.
		controller.stop().start();
		assertEquals(View.GONE, main.findViewById(R.id.tv_user_message_tip).getVisibility());
	}

	/** notifyId 2003, 2005 and 2006 go to the renter: the renter's badge, and its notification opens the trips. */
	@Test
	public void renterPush() {
		loggedInUser();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		click(main, R.id.rb_user_center);
		page(main, 0);
		page(main, 1);
		// notifyId 2005 counts on the renter's trip badge on page 0, while the owner badge on page
		// 1 stays hidden.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 2005, "1", "车主已接受订单");
		waitFor(() -> "1".equals(text(page(main, 0), R.id.tv_renter_travel_tip)));
		assertEquals(View.GONE, page(main, 1).findViewById(R.id.tv_owner_rental_tip).getVisibility());
		open(controller, 2006, "1");
		next(main, RenterTravelOrderActivity.class);
	}

	/** The push service's delivery of notice notifyId for the order. */
	private static void push(String action, int notifyId, String orderId, String text) {
		Intent push = new Intent(action);
		push.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		// For notifyId 2001 and orderId "abc" the extra reads {"notifyId":2001,"orderId":"abc"};
		// the orderId is quoted, so it is sent as a string.
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"notifyId\":" + notifyId + ",\"orderId\":\"" + orderId + "\"}");
		push.putExtra(JPushInterface.EXTRA_ALERT, text);
		// Both the alert and the message carry the text, so the same helper serves notification
		// and custom-message actions.
		push.putExtra(JPushInterface.EXTRA_MESSAGE, text);
		push.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		RuntimeEnvironment.getApplication().sendBroadcast(push);
	}

	/** Opens the push's notification: the screen the receiver starts reaches the running main screen. */
	private static void open(ActivityController<MainActivity> main, int notifyId, String orderId) {
		// An opened notification needs no text, only the notifyId and orderId that decide which
		// screen starts.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, notifyId, orderId, "");
		// The receiver starts its screen from the broadcast, so the test waits until the
		// application records a started activity.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// getNextStartedActivity takes that intent off the list and delivers it to the running
		// main screen as a new intent.
		main.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** An order on a new car of the owner, booked by a new renter whose deposit is paid: its id. */
	private static String paidOrder(String owner) {
		String renter = renter(newPhone());
		int cid = addCar(owner, "dayprice", 200).getIntValue("cid");
		// Times are in epoch seconds: the order starts one day (86400 s) from now and ends one day
		// after that.
		int start = (int) (System.currentTimeMillis() / 1000) + 86400;
		String id = post(renter, "/order/add", "param", json("cid", cid, "startTime", start, "endTime", start + 86400))
				.getJSONObject("entity").getString("orderId");
		// The deposit call returns a payment tn; Servers.paymentNotified sends the payment notice
		// for it, so the order counts as paid.
		Servers.paymentNotified(post(renter, "/order/deposit", "param", json("orderId", id, "bankcardId", card(renter), "deposit", 230))
				.getJSONObject("entity").getString("tn"));
		return id;
	}

	/**
	 * Fetches the page the WebView last loaded; it must answer 200 and its UTF-8 body must contain
	 * the heading.
	 */
	private static void assertPage(WebViewActivity web, String heading) throws Exception {
		String url = shadowOf((WebView) web.findViewById(R.id.wv_webview)).getLastLoadedUrl();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertTrue(new String(connection.getInputStream().readAllBytes(), UTF_8).contains(heading));
	}
}
