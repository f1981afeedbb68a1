/*
 * Robolectric tests that drive the car search of MainActivity: the list and the map, the filter
 * popups and filter screen, paging, a car's details and the favourite cars. Each list test first
 * calls here so the app searches around its own point, and @After home puts the shared point back.
 * Cars are created on the server before the screen launches. Checks go through shown and mine:
 * shown reads the Voiture rows from a list's adapter, and mine cuts them down to the test's own
 * cars so that cars left by other tests do not change the result. Tests poll with waitFor while
 * network answers and redraws arrive on the main looper.
 */
package com.ixdarel.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdarel.JobTest;
import com.ixdarel.etzuche.activity.AddressSearchActivity;
import com.ixdarel.etzuche.activity.CalendarActivity;
import com.ixdarel.etzuche.activity.CarSearchActivity;
import com.ixdarel.etzuche.activity.MainActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.ShowRentCarAddressActivity;
import com.ixdarel.etzuche.activity.UserBriefActivity;
import com.ixdarel.etzuche.activity.UserCollectionCarsActivity;
import com.ixdarel.etzuche.activity.UserJudgeListActivity;
import com.ixdarel.etzuche.activity.VoitureInfoActivity;
import com.ixdarel.etzuche.entity.CalendarInfo;
import com.ixdarel.etzuche.entity.Voiture;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class FindCarJobsTest extends JobTest {

	/**
	 * Read once, when the class loads, before any test calls here. home() passes it back to
	 * setProperty, which throws on a null value, so the property must already be set at that
	 * point.
	 */
	private static final String HOME = System.getProperty("baidu.location");

	/** Each list test searches around its own point, away from the cars of other tests. */
	private static void here(double lat, double lng) {
		// The value is written as "lat,lng" from the doubles' own text, so here(28.30, 113.30)
		// stores "28.3,113.3".
		System.setProperty("baidu.location", lat + "," + lng);
	}

	/**
	 * Runs after every test, including tests that never call here, so the next test starts from
	 * the shared location.
	 */
	@After
	public void home() {
		System.setProperty("baidu.location", HOME);
	}

	/**
	 * A list with no adapter yet gives an empty list, because the loop condition checks the
	 * adapter before the count. Every item is cast to Voiture, so this only fits car lists.
	 */
	private static List<Voiture> shown(Activity screen, int list) {
		List<Voiture> cars = new ArrayList<>();
		ListAdapter adapter = adapter(screen.findViewById(list));
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			cars.add((Voiture) adapter.getItem(i));
		return cars;
	}

	/** The given cars in the order the list shows them. */
	private static List<Integer> mine(Activity screen, Integer... cids) {
		// Keeps the list's own order and drops every car not named. For example, if the list shows
		// [x, b, a], then mine(screen, a, b) gives [b, a], so equality checks test order and
		// presence together.
		return shown(screen, R.id.lv_search_cars).stream().map(Voiture::getCid).filter(Arrays.asList(cids)::contains)
				.collect(Collectors.toList());
	}

	/**
	 * Adapter row i is clicked at list position i + 1 on the inner ListView. If the cid is not
	 * shown, nothing is clicked.
	 */
	private static void tapCar(Activity screen, int list, int cid) {
		List<Voiture> cars = shown(screen, list);
		for (int i = 0; i < cars.size(); i++)
			if (cars.get(i).getCid() == cid)
				((PullToRefreshListView) screen.findViewById(list)).getRefreshableView().performItemClick(null, i + 1, i + 1);
	}

	/** Opens a popup of the list's bar and picks one of its items. */
	private static PopupWindow choose(Activity main, int bar, int items, int index) {
		// Takes the newest popup from the application shadow, so it must run right after the bar's
		// click. A negative index only opens the popup; tests pass 0 for items then, because it is
		// not used.
		click(main, bar);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (index >= 0)
			((ListView) popup.getContentView().findViewById(items)).performItemClick(null, index, index);
		return popup;
	}

	/**
	 * Only overlays with extra info are read, and their "VOITURE_INFO" entry is taken as a
	 * Voiture. Returns null while the car has no marker yet, so waitFor can poll it.
	 */
	private static Marker marker(BaiduMap map, int cid) {
		for (Overlay o : map.getOverlays())
			if (o.getExtraInfo() != null && ((Voiture) o.getExtraInfo().getSerializable("VOITURE_INFO")).getCid() == cid)
				return (Marker) o;
		return null;
	}

	/**
	 * Moves the paused main looper's clock ahead, which runs tasks posted with delays up to that
	 * time, such as the switch to the map.
	 */
	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void carListFollowsThePositionRefreshesAndOpensACar() {
		here(28.30, 113.30);
		String owner = register(newPhone(), "secret1");
		// later is declared here but assigned only once below, so it is still effectively final
		// and the lambda at 123 can capture it.
		int near = newCar(owner, 28.30, 113.30, 150), later;
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> mine(main, near).size() == 1);
		assertEquals(near, (int) shown(main, R.id.lv_search_cars).get(0).getCid());
		View row = adapter(main.findViewById(R.id.lv_search_cars)).getView(0, null, null);
		// The car stands on the search point, so its distance is zero metres.
		assertEquals("0米", text(row, R.id.tv_car_distances));
		assertEquals("150", text(row, R.id.tv_car_rent_prices));
		// 0.001 degrees of latitude is about 111 m, so this car sorts after near when distance
		// decides the order.
		later = newCar(owner, 28.301, 113.30, 160);
		// A pull with false refreshes from the top; loadMoreFetchesTheNextPage uses true to get
		// the next page.
		pull((PullToRefreshListView) main.findViewById(R.id.lv_search_cars), false);
		waitFor(() -> mine(main, near, later).equals(List.of(near, later)));
		tapCar(main, R.id.lv_search_cars, later);
		assertEquals(later, next(main, VoitureInfoActivity.class).getIntent().getExtras().getInt("VOITURE_ID"));
	}

	@Test
	public void carMapShowsMarkersOpensACarAndMovesToAFoundAddress() {
		String owner = register(newPhone(), "secret1");
		// there sits on the coordinates of the address picked below, so after the move its
		// distance must fall under one metre.
		int cid = newCar(owner, 28.1986, 112.9889, 150), there = newCar(owner, 28.175015, 112.969326, 150);
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> !shown(main, R.id.lv_search_cars).isEmpty());
		// The left action bar button switches between list and map. The 500 ms idle lets the
		// switch finish before the map is read.
		click(main, R.id.layout_actionbar_left);
		idle(500);
		MapView map = (MapView) main.findViewById(R.id.baidu_mapview);
		BaiduMap baidu = map.getMap();
		waitFor(() -> marker(baidu, cid) != null);
		baidu.performMarkerClick(marker(baidu, cid));
		// After a marker click, the newest child of the MapView is taken as the car's info window.
		View window = map.getChildAt(map.getChildCount() - 1);
		assertEquals("大众", text(window, R.id.tv_car_brand));
		window.performClick();
		assertEquals(cid, next(main, VoitureInfoActivity.class).getIntent().getExtras().getInt("VOITURE_ID"));

		click(main, R.id.bt_search_car_address);
		AddressSearchActivity search = next(main, AddressSearchActivity.class);
		type(search, R.id.et_address_info, "橘子");
		ListView places = (ListView) search.findViewById(R.id.lv_address_list);
		waitFor(() -> places.getCount() > 0);
		assertEquals("橘子洲 长沙市 岳麓区", places.getAdapter().getItem(0));
		places.performItemClick(null, 0, 0);
		waitFor(search::isFinishing);
		// Hands the finished search screen's result back to main, which then moves the map to the
		// picked place.
		answer(main, search);
		waitFor(() -> text(main, R.id.bt_search_car_address).equals("长沙市岳麓区橘子洲"));
		// The map's centre now has the picked place's latitude, the same one used for the car
		// there.
		assertEquals(28.175015, baidu.getMapStatus().target.latitude, 1e-6);
		click(main, R.id.layout_actionbar_left);
		idle(500);
		// Back on the list, distances are measured from the new centre, which is why there reads
		// under one metre.
		waitFor(() -> shown(main, R.id.lv_search_cars).stream().anyMatch(v -> v.getCid() == there && v.getDistancemeters() < 1));
		// The search screen also offers places when it is opened on its own, without MainActivity
		// behind it.
		AddressSearchActivity bare = launch(AddressSearchActivity.class);
		type(bare, R.id.et_address_info, "橘子");
		waitFor(() -> ((ListView) bare.findViewById(R.id.lv_address_list)).getCount() > 0);
	}

	/**
	 * Drops null entries, which the support library's fragment list can hold for removed
	 * fragments.
	 */
	private static List<Fragment> live(FragmentManager fragments) {
		return fragments.getFragments().stream().filter(Objects::nonNull).collect(Collectors.toList());
	}

	@Test
	public void searchRecreatedKeepsOneListAndMapAndLeavingStopsALocating() {
		// recreate() rebuilds the activity from saved state. The fragment counts below check that
		// this adds no second search page and no extra list or map child.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.recreate().get();
		settle();
		List<Fragment> search = live(main.getSupportFragmentManager()).stream().filter(SearchCarsFragment.class::isInstance)
				.collect(Collectors.toList());
		assertEquals(1, search.size());
		assertEquals(2, live(search.get(0).getChildFragmentManager()).size());
		click(main, R.id.layout_actionbar_left);
		idle(500);
		// Opening the map shows a locating dialog. The test waits until it has closed before
		// starting a second locating by hand.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(main, R.id.iv_location);
		// The activity is torn down while that second locating still runs; its dialog must not be
		// left showing.
		screen.pause().stop().destroy();
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void filterScreenShowsEachChoiceInItsLabel() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.layout_actionbar_right);
		CarSearchActivity filter = next(main, CarSearchActivity.class);
		int[][] grids = { { R.id.gv_car_pinpei_list, R.id.tv_search_car_pinpei }, { R.id.gv_car_prices_list, R.id.tv_search_car_prices },
				{ R.id.gv_car_type_list, R.id.tv_search_car_type } };
		for (int[] grid : grids) {
			AdapterView<?> items = (AdapterView<?>) filter.findViewById(grid[0]);
			// Picks the third cell of each grid. The label beside it must then show that cell's
			// adapter text.
			items.performItemClick(null, 2, 2);
			assertEquals(items.getAdapter().getItem(2), text(filter, grid[1]));
		}
	}

	@Test
	public void carDetailsShowTheCarItsOwnerDaysAndPlaceAndKeepItAsFavourite() {
		here(28.32, 113.32);
		String owner = register(newPhone(), "secret1");
		int cid = newCar(owner, 28.32, 113.32, 150);
		// The policy change posted here is what makes day 15 unusable in the calendar checked
		// below.
		post(owner, "/voiture/modify", "param", json("cid", cid, "policy", "15:0"));
		// A logged-in user is needed for the favourite toggle at the end of this test.
		loggedInUser();
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> mine(main, cid).size() == 1);
		tapCar(main, R.id.lv_search_cars, cid);
		VoitureInfoActivity info = next(main, VoitureInfoActivity.class);
		waitFor(() -> text(info, R.id.tv_actionbar_title).equals("大众 朗逸"));
		assertEquals(2, ((android.support.v4.view.ViewPager) info.findViewById(R.id.vp_car_image)).getAdapter().getCount());
		ListAdapter configure = ((AbsListView) info.findViewById(R.id.lv_car_item_infos)).getAdapter();
		assertEquals(List.of("自动挡", "1.6L", "2014年", "3万公里"), List.of(configure.getItem(0), configure.getItem(1),
				configure.getItem(2), configure.getItem(3)));

		click(info, R.id.layout_car_address);
		ShowRentCarAddressActivity place = next(info, ShowRentCarAddressActivity.class);
		assertEquals(28.32, ((MapView) place.findViewById(R.id.baidu_mapview)).getMap().getMapStatus().target.latitude, 1e-9);
		click(info, R.id.tv_car_rent_date);
		CalendarActivity days = next(info, CalendarActivity.class);
		ListAdapter cells = ((AbsListView) days.findViewById(R.id.gv_date_list)).getAdapter();
		for (int i = 0; i < cells.getCount(); i++) {
			CalendarInfo day = (CalendarInfo) cells.getItem(i);
			// Cells with a day of zero or less are skipped as padding. Day 15 must report 0 and
			// every other real day must report 1.
			if (day.getDay() > 0)
				assertEquals(day.getDay() == 15 ? 0 : 1, day.getUseable());
		}

		click(info, R.id.layout_owner_info);
		UserBriefActivity brief = next(info, UserBriefActivity.class);
		waitFor(() -> text(brief, R.id.tv_user_phone).startsWith("139"));
		click(brief, R.id.bt_look_search);
		UserJudgeListActivity judges = next(brief, UserJudgeListActivity.class);
		// The empty tip may not be inflated yet, so the view is checked for null before its text
		// is read.
		waitFor(() -> judges.findViewById(R.id.tv_empty_tip) != null && text(judges, R.id.tv_empty_tip).equals("暂无评价内容"));

		click(info, R.id.iv_car_collection);
		waitFor(() -> "收藏车辆成功!".equals(ShadowToast.getTextOfLatestToast()));
		// A second tap on the same icon removes the favourite again.
		click(info, R.id.iv_car_collection);
		waitFor(() -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void favouriteCarsShowTheirDistanceFromHere() {
		String owner = register(newPhone(), "secret1");
		// No here call, so distances come from the default location. The two cars give one metre
		// value and one kilometre value with two decimals.
		int near = newCar(owner, 28.1986, 112.9889, 150), far = newCar(owner, 28.175015, 112.969326, 200);
		String me = session(loggedInUser());
		post(me, "/voiture/addFavorite", "param", json("cid", near));
		post(me, "/voiture/addFavorite", "param", json("cid", far));
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.rb_user_center);
		view(main, RenterCenterFragment.class).findViewById(R.id.layout_renter_collection).performClick();
		UserCollectionCarsActivity favourites = next(main, UserCollectionCarsActivity.class);
		waitFor(() -> shown(favourites, R.id.lv_collection_cars).size() == 2);
		List<String> distances = new ArrayList<>();
		// Rows are read one by one through the adapter's views. The order of favourites is not
		// fixed, so only the set of texts is checked.
		for (int i = 0; i < 2; i++)
			distances.add(text(adapter(favourites.findViewById(R.id.lv_collection_cars)).getView(i, null, null), R.id.tv_car_distances));
		assertTrue(distances.containsAll(List.of("7米", "3.25公里")));
		tapCar(favourites, R.id.lv_collection_cars, far);
		assertEquals(far, next(favourites, VoitureInfoActivity.class).getIntent().getExtras().getInt("VOITURE_ID"));
	}

	@Test
	public void loadMoreFetchesTheNextPage() {
		here(28.35, 113.35);
		String owner = register(newPhone(), "secret1");
		List<Integer> cids = new ArrayList<>();
		for (int i = 0; i < 12; i++)
			cids.add(newCar(owner, 28.35 + i * 0.0001, 113.35, 150));
		MainActivity main = launch(MainActivity.class);
		// Only the first ten are shown before loading more, which fixes the size of the first page
		// at ten.
		waitFor(() -> mine(main, cids.toArray(new Integer[0])).equals(cids.subList(0, 10)));
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_search_cars);
		pull(list, true);
		waitFor(() -> mine(main, cids.toArray(new Integer[0])).equals(cids));
		// After the next page is appended, no car may appear twice.
		assertEquals(shown(main, R.id.lv_search_cars).size(), shown(main, R.id.lv_search_cars).stream().map(Voiture::getCid).distinct().count());
	}

	@Test
	public void sortAndDistanceChoicesAreSent() {
		here(28.40, 113.40);
		String owner = register(newPhone(), "secret1");
		// b is 0.02 degrees, about 2.2 km, north of the point and c is 0.04 degrees, about 4.4 km,
		// north. The 3 km choice therefore drops only c.
		int a = newCar(owner, 28.40, 113.40, 300), b = newCar(owner, 28.42, 113.40, 120), c = newCar(owner, 28.44, 113.40, 200);
		post(owner, "/voiture/modify", "param", json("cid", c, "year", 2019));
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> mine(main, a, b, c).equals(List.of(a, b, c)));
		choose(main, R.id.layout_search_distances_sort, R.id.lv_address_distances, 2);
		assertEquals("3公里", text(main, R.id.tv_search_distances_sort));
		waitFor(() -> mine(main, a, b, c).equals(List.of(a, b)));
		choose(main, R.id.layout_search_all_sort, R.id.lv_all_sort, 1);
		assertEquals("价格最低", text(main, R.id.tv_search_all_sort));
		// Sorting by the lowest price puts b (120) before a (300).
		waitFor(() -> mine(main, a, b, c).equals(List.of(b, a)));
		choose(main, R.id.layout_search_distances_sort, R.id.lv_address_distances, 3);
		// The fourth distance choice brings c back; by price the order is b 120, c 200, a 300.
		waitFor(() -> mine(main, a, b, c).equals(List.of(b, c, a)));
		choose(main, R.id.layout_search_all_sort, R.id.lv_all_sort, 3);
		// The fourth sort choice puts c, the only car whose year was changed at 282, first.
		waitFor(() -> mine(main, a, b, c).equals(List.of(c, a, b)));
	}

	@Test
	public void priceChoicesAreSentAndCustomBoundsSwappedOrRefused() {
		here(28.45, 113.45);
		String owner = register(newPhone(), "secret1");
		int a = newCar(owner, 28.45, 113.45, 150), b = newCar(owner, 28.451, 113.45, 300), c = newCar(owner, 28.452, 113.45, 850);
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> mine(main, a, b, c).equals(List.of(a, b, c)));
		choose(main, R.id.layout_search_prices_sort, R.id.lv_prices_ranges, 2);
		assertEquals("100-200元", text(main, R.id.tv_search_prices_sort));
		// Of the prices 150, 300 and 850, only a's falls in 100 to 200.
		waitFor(() -> mine(main, a, b, c).equals(List.of(a)));
		// Opens the price popup without picking anything and keeps it so its custom fields can be
		// reached.
		PopupWindow prices = choose(main, R.id.layout_search_prices_sort, 0, -1);
		View content = prices.getContentView();
		content.findViewById(R.id.tv_item_custom_prices).performClick();
		// The popup becomes focusable for custom prices, which its text fields need in order to
		// take typed input.
		assertTrue(prices.isFocusable());
		((TextView) content.findViewById(R.id.ed_search_start_prices)).setText("900");
		((TextView) content.findViewById(R.id.ed_search_end_prices)).setText("800");
		content.findViewById(R.id.bt_ok).performClick();
		// A start above the end is swapped, so 900 and 800 give 800 to 900, and only c at 850
		// remains.
		assertEquals("800-900元", text(main, R.id.tv_search_prices_sort));
		waitFor(() -> mine(main, a, b, c).equals(List.of(c)));
		// The fields written next are in the content kept from the first opening, so the test
		// relies on the same popup being shown again.
		choose(main, R.id.layout_search_prices_sort, 0, -1);
		((TextView) content.findViewById(R.id.ed_search_start_prices)).setText("");
		((TextView) content.findViewById(R.id.ed_search_end_prices)).setText("");
		content.findViewById(R.id.bt_ok).performClick();
		// Empty bounds are refused with a toast. The popup stays open and the label keeps its last
		// range.
		assertEquals("请输入价格区间", ShadowToast.getTextOfLatestToast());
		assertTrue(prices.isShowing());
		assertEquals("800-900元", text(main, R.id.tv_search_prices_sort));
		((ListView) content.findViewById(R.id.lv_prices_ranges)).performItemClick(null, 0, 0);
		// The first preset range lets all three cars through again.
		waitFor(() -> mine(main, a, b, c).equals(List.of(a, b, c)));
		choose(main, R.id.layout_search_prices_sort, 0, -1);
		((TextView) content.findViewById(R.id.ed_search_start_prices)).setText("5000");
		((TextView) content.findViewById(R.id.ed_search_end_prices)).setText("6000");
		content.findViewById(R.id.bt_ok).performClick();
		ListView rows = ((PullToRefreshListView) main.findViewById(R.id.lv_search_cars)).getRefreshableView();
		// No car costs 5000 to 6000, so the list holds only its header and footer rows.
		waitFor(() -> rows.getCount() == rows.getHeaderViewsCount() + rows.getFooterViewsCount());
	}
}
