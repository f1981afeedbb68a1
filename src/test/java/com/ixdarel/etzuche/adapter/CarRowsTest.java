/*
 * Checks the favourites list adapter against two cars created on the server. A row view reused for
 * a second car must clear the first car's year, price, distance and photo, and a car without a
 * photo must fall back to the default drawable. The test then opens one car's detail and checks
 * that a full https photo address loads as given while the other photo is resolved against the
 * host URL. The loaded helper reads, by reflection, what the image request stored in a view's tag
 * was asked to show.
 */
package com.ixdarel.etzuche.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdarel.JobTest;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.UserCollectionCarsActivity;
import com.ixdarel.etzuche.activity.VoitureInfoActivity;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpUri;

import org.junit.Test;

import java.lang.reflect.Field;

public class CarRowsTest extends JobTest {

	/** What the image view was last asked to show: an address or a drawable id. */
	static Object loaded(View image) throws ReflectiveOperationException {
		// The tag must hold the image request. getDeclaredField searches only that exact class, so
		// model must be declared there and not in a superclass.
		Object request = image.getTag();
		Field model = request.getClass().getDeclaredField("model");
		model.setAccessible(true);
		return model.get(request);
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnCarAndSecurePhotosLoadAsGiven() throws ReflectiveOperationException {
		String owner = register(newPhone(), "secret1");
		String photo = "https://img.example/car1.jpg";
		// The full car has a photo; the bare car is the one whose row must come out blank.
		int full = newCar(owner, "photo1", photo), bare = addCar(owner, "year", "").getIntValue("cid");
		String me = session(loggedInUser());
		post(me, "/voiture/addFavorite", "param", json("cid", full));
		post(me, "/voiture/addFavorite", "param", json("cid", bare));
		UserCollectionCarsActivity favourites = launch(UserCollectionCarsActivity.class);
		waitFor(() -> adapter(favourites.findViewById(R.id.lv_collection_cars)) != null
				&& adapter(favourites.findViewById(R.id.lv_collection_cars)).getCount() == 2);
		ListAdapter rows = adapter(favourites.findViewById(R.id.lv_collection_cars));
		ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.lv_collection_cars)).getRefreshableView();
		// The index of the full car is looked up rather than assumed.
		int first = ((Voiture) rows.getItem(0)).getCid() == full ? 0 : 1;
		View row = rows.getView(first, null, list);
		assertEquals("2014", text(row, R.id.tv_car_year));
		assertEquals(photo, loaded(row.findViewById(R.id.niv_car_icon)));
		// The full car's row is passed back as convertView, so every field must be overwritten,
		// not left over from the earlier bind.
		row = rows.getView(1 - first, row, list);
		assertEquals("", text(row, R.id.tv_car_year));
		assertEquals("", text(row, R.id.tv_car_rent_prices));
		assertEquals("", text(row, R.id.tv_car_distances));
		assertEquals(R.drawable.default_car, loaded(row.findViewById(R.id.niv_car_icon)));

		// Positions in the inner list are one higher than the adapter's, so first + 1 clicks the
		// full car.
		list.performItemClick(null, first + 1, first + 1);
		VoitureInfoActivity info = next(favourites, VoitureInfoActivity.class);
		ViewPager photos = (ViewPager) info.findViewById(R.id.vp_car_image);
		waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
		photos.setCurrentItem(0);
		// The pager builds its pages lazily, so the test waits until both exist before reading
		// them.
		waitFor(() -> photos.getChildCount() == 2);
		assertEquals(photo, loaded(photos.getChildAt(0)));
		// The second photo is not a full address and comes back prefixed with the host URL.
		assertEquals(HttpUri.getHostUrl() + "/upload/car2.jpg", loaded(photos.getChildAt(1)));
	}
}
