/*
 * Drives the app end to end under Robolectric: the first-run guide and the delayed jump to the
 * main screen, the login gate on the main tabs, the double-back exit window, the version check
 * with its update and download dialogs, the server's session-expiry reply and its relogin
 * throttle, and the settings screen's cache clearing, logout and exit. Timing checks advance the
 * main looper's clock with idleFor instead of sleeping. The server.version property sets the
 * version that update checks are answered with.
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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixdarel.JobTest;
import com.ixdarel.activity.fragment.MoreFragment;
import com.ixdarel.activity.fragment.RenterCenterFragment;
import com.ixdarel.activity.fragment.SearchCarsFragment;
import com.ixdarel.activity.fragment.ShareCarFragment;
import com.ixdarel.activity.fragment.UserCenterFragment;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.appdata.AppDataDirHelper;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.view.dialog.AppDownloadDialog;
import com.ixdarel.etzuche.view.dialog.AppUpdateDialog;
import com.ixdarel.etzuche.view.dialog.QuitAppDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

/**
 * The start, the main screen, the update, session expiry and the settings.
 * MainActivity and HttpDataProvider are instrumented: their System.currentTimeMillis (the back and the relogin
 * windows) then follows the looper's clock.
 */
@Config(instrumentedPackages = { "com.ixdarel.etzuche.activity.MainActivity", "com.ixdarel.etzuche.htturi.HttpDataProvider" })
public class StartJobsTest extends JobTest {

	// Runs after each test, including a failing one, so a server.version set by one test cannot
	// make a later test see an update it does not expect.
	@After
	public void defaultVersion() {
		System.clearProperty("server.version");
	}

	@Test
	public void guideOnceThenMainAfter3s() {
		// The first launch shows the three-page guide. After moving to the last page, every child
		// is checked and only the shown enter button is clicked, because a child's index need not
		// match its page index.
		IndexActivity index = launch(IndexActivity.class);
		ViewPager pager = (ViewPager) index.findViewById(R.id.asvp_index_view);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		settle();
		for (int page = 0; page < pager.getChildCount(); page++) {
			View enter = pager.getChildAt(page).findViewById(R.id.enter_show_pager);
			if (enter.isShown()) {
				enter.performClick();
			}
		}
		next(index, MainActivity.class);
		assertTrue(index.isFinishing());

		// A second launch must skip the guide, which shows that the first run was recorded, and
		// wait on a timer instead.
		IndexActivity later = launch(IndexActivity.class);
		assertEquals(View.GONE, later.findViewById(R.id.asvp_index_view).getVisibility());
		// At 2900 ms of looper time nothing has started yet. The further 100 ms reaches 3000 ms,
		// so the jump happens at the 3 s mark and not before.
		idleFor(2900);
		assertNull(shadowOf(later).getNextStartedActivity());
		idleFor(100);
		next(later, MainActivity.class);
		assertTrue(later.isFinishing());
	}

	@Test
	public void tabsAskLoginThenOpen() {
		// Starting on the search tab, the more tab opens without a login, while the user center
		// and share car tabs each ask LoginActivity for a result.
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> shown(main, SearchCarsFragment.class));
		click(main, R.id.rb_more);
		waitFor(() -> shown(main, MoreFragment.class));
		click(main, R.id.rb_user_center);
		// The request intent is kept so that the result goes back under the same request code. A
		// cancelled login leaves the search tab showing, not the user center.
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		next(main, LoginActivity.class);
		shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
		waitFor(() -> shown(main, SearchCarsFragment.class));
		click(main, R.id.rb_share_car);
		asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		LoginActivity login = next(main, LoginActivity.class);
		// A fresh phone is registered so that the login succeeds. The login screen's own result
		// code is then handed back, and with it the share car tab opens.
		String phone = newPhone();
		register(phone, "secret1");
		type(login, R.id.et_login_useraccount, phone);
		type(login, R.id.et_login_userpassword, "secret1");
		click(login, R.id.bt_login);
		waitFor(login::isFinishing);
		shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), null);
		waitFor(() -> shown(main, ShareCarFragment.class));
		click(main, R.id.rb_user_center);
		waitFor(() -> shown(main, UserCenterFragment.class));
		// Once logged in, switching to the user center starts no further activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		// The first back press only shows the press-again toast and keeps the screen. The second
		// press, inside the window, finishes it.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backTwiceExitsOnlyWithin4s() {
		// Presses 4001 ms apart do not exit, but a third press 4000 ms after the second does. The
		// window is therefore 4000 ms inclusive, and the second, non-exiting press restarted it.
		MainActivity main = launch(MainActivity.class);
		main.onBackPressed();
		idleFor(4001);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		idleFor(4000);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionShowsNotesAndDownloads() throws Exception {
		// Version 2 counts as newer, so launching the main screen by itself runs the check and
		// shows the update dialog with that version's notes.
		System.setProperty("server.version", "2");
		launch(MainActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("1.版本2.0更新\n", text(update, R.id.tv_update_tip));
		// Confirming replaces the update dialog with the download dialog. That dialog closes
		// itself at 100% and leaves the server's file under the app's download directory.
		update.findViewById(R.id.bt_ok).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download instanceof AppDownloadDialog);
		waitFor(() -> !download.isShowing());
		assertEquals("100%", text(download, R.id.tv_download_progress));
		File apk = new File(AppDataDirHelper.getAppDataDir().getAPP_DOWNLOAD_PATH(), MarkUtils.APPNAME);
		assertEquals("ETZuche 2.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void versionNewerThanVersionCodeOnly() {
		UserSystemSettingActivity settings = launch(UserSystemSettingActivity.class);
		// The property is set after launch because the check runs only on the click. A server
		// version of 1 is not treated as newer and gets the up-to-date toast, while 1.01 is
		// treated as newer, so the fractional part counts.
		System.setProperty("server.version", "1");
		click(settings, R.id.layout_check_update);
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
		System.setProperty("server.version", "1.01");
		click(settings, R.id.layout_check_update);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
	}

	@Test
	public void expiredSessionLogsOutAndOpensLogin() {
		// With a logged-in user, the session key is replaced by one the server answers with code
		// 211. The favourites request then clears the login and the user info, shows a toast, and
		// opens LoginActivity from the favourites screen.
		loggedInUser();
		MainActivity main = launch(MainActivity.class);
		ETApplication.setSessionKey("EXPIRED");
		click(main, R.id.rb_user_center);
		waitFor(() -> shown(main, UserCenterFragment.class));
		view(main, RenterCenterFragment.class).findViewById(R.id.layout_renter_collection).performClick();
		UserCollectionCarsActivity favourites = next(main, UserCollectionCarsActivity.class);
		waitFor(() -> !ETApplication.isLogin());
		assertEquals("登录已失效,请重新登录(211)", ShadowToast.getTextOfLatestToast());
		assertNull(ETApplication.getUserInfo());
		next(favourites, LoginActivity.class);
	}

	@Test
	public void reloginAtMostOnceIn10s() {
		// Each expire call opens favourites with the rejected key. The call 9000 ms after the
		// first opens no login, but the one at 10000 ms does, so the 10 s is counted from the last
		// relogin that actually opened, not from the last rejection.
		ETApplication.setSessionKey("EXPIRED");
		next(expire(), LoginActivity.class);
		idleFor(9000);
		assertNull(shadowOf(expire()).getNextStartedActivity());
		idleFor(1000);
		next(expire(), LoginActivity.class);
	}

	@Test
	public void clearCacheCheckUpdateLogOutExit() throws Exception {
		loggedInUser();
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.rb_user_center);
		waitFor(() -> shown(main, UserCenterFragment.class));
		view(main, RenterCenterFragment.class).findViewById(R.id.system_setting).performClick();
		UserSystemSettingActivity settings = next(main, UserSystemSettingActivity.class);
		// A file written into the image directory must be gone 2000 ms of looper time after clear
		// memory is clicked.
		File photo = new File(AppDataDirHelper.getAppDataDir().getAPP_IMAGE_DIR_PATH(), "photo.jpg");
		Files.write(photo.toPath(), new byte[] { 1 });
		click(settings, R.id.tv_clear_memory);
		idleFor(2000);
		assertFalse(photo.exists());
		click(settings, R.id.layout_check_update);
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// With a user logged in, tv_exit opens a dialog whose logout entry clears the login,
		// finishes settings and opens login.
		click(settings, R.id.tv_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_exit_login).performClick();
		assertFalse(ETApplication.isLogin());
		assertTrue(settings.isFinishing());
		next(settings, LoginActivity.class);

		// Launched again while logged out, the same button shows the quit dialog instead.
		UserSystemSettingActivity again = launch(UserSystemSettingActivity.class);
		click(again, R.id.tv_exit);
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit instanceof QuitAppDialog);
		// System.exit would end the JVM running the tests. A security manager that allows
		// everything but turns checkExit into an exception proves that exit(0) was called, and the
		// finally restores the previous manager even if the click throws something else.
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			quit.findViewById(R.id.layout_exit_app).performClick();
			// Reached only if the click returns without calling exit.
			throw new AssertionError("no exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(none);
		}
		// Both screens, including the main screen launched at the start, are already finishing
		// when exit is called.
		assertTrue(main.isFinishing());
		assertTrue(again.isFinishing());
	}

	/** Opens the favourites, whose request needs a session, and waits for the server's 211. */
	private static Activity expire() {
		// The count is taken before launch, so only a toast raised after this screen opens ends
		// the wait. The returned screen is the one LoginActivity would be started from.
		int toasts = ShadowToast.shownToastCount();
		Activity favourites = launch(UserCollectionCarsActivity.class);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return favourites;
	}

	private static boolean shown(MainActivity main, Class<? extends Fragment> tab) {
		return shownIn(main, tab) != null;
	}

	// A fragment of the right class counts only while it is visible, so a tab that is present but
	// hidden does not match.
	private static View shownIn(MainActivity main, Class<? extends Fragment> tab) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(fragment) && fragment.isVisible()) {
				return fragment.getView();
			}
		}
		return null;
	}

	private static void idleFor(long millis) {
		// Runs every task due within the span, in order, with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
