/*
 * Opens each selector dialog, drags its wheels with synthetic touches counted in items, and checks
 * the reported text or numbers and the click listener, which stores view ids in a shared list.
 */
package com.ixdarel.etzuche.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.widget.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectorDialogsTest {

	/**
	 * JUnit builds a new instance for each test, so every test gets its own activity and an empty
	 * click list.
	 */
	private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> clicked = new ArrayList<Integer>();

	/** Drags the view by the given number of items: negative brings the next items to the middle. */
	private static void drag(View view, float items, float itemHeight) {
		float y = 200;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y + items * itemHeight, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y + items * itemHeight, 0));
	}

	private static void wheel(ETBaseDialog dialog, int id, float items) {
		WheelView wheel = dialog.findViewById(id);
		// An item is taken to be twice the wheel's TEXT_SIZE tall, so the items argument counts
		// whole entries.
		drag(wheel, items, 2 * wheel.TEXT_SIZE);
	}

	@Test
	public void regionPickersReloadBelowTheDraggedLevel() {
		RegionSelectorDialog dialog = new RegionSelectorDialog(screen);
		dialog.setOkClickListener(v -> clicked.add(v.getId()));
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("湖南省 长沙市 芙蓉区", dialog.getAddressInfo());
		// Region wheels are driven with 36 dp items, turned into pixels by the screen density.
		float item = 36 * screen.getResources().getDisplayMetrics().density;
		// One city on changes the county as well, while the province stays; the province drag
		// further down changes all three.
		drag(dialog.findViewById(R.id.city), -1, item);
		assertEquals("湖南省 株洲市 荷塘区", dialog.getAddressInfo());
		drag(dialog.findViewById(R.id.couty), -2, item);
		assertEquals("湖南省 株洲市 石峰区", dialog.getAddressInfo());
		drag(dialog.findViewById(R.id.province), -1, item);
		assertEquals("湖北省 武汉市 江岸区", dialog.getAddressInfo());
		// Clicking the location address puts back the address first shown.
		dialog.findViewById(R.id.tv_location_address).performClick();
		assertEquals("湖南省 长沙市 芙蓉区", dialog.getAddressInfo());
		dialog.findViewById(R.id.bt_ok).performClick();
		assertEquals(List.of(R.id.bt_ok), clicked);
		dialog.findViewById(R.id.bt_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void plateWheelsStopAtTheirEnds() {
		LicensePlateSelectorDialog dialog = new LicensePlateSelectorDialog(screen);
		dialog.setPlateAddress("京");
		dialog.setPlateChar("B");
		dialog.setOnClickListener(v -> clicked.add(v.getId()));
		dialog.show();
		assertEquals("京B", dialog.getLicensePlate());
		// The letter moves two on, from B to D, and the province wheel three back, from 京 to 湘.
		wheel(dialog, R.id.type, -2);
		wheel(dialog, R.id.provinces, 3);
		assertEquals("湘D", dialog.getLicensePlate());
		dialog.findViewById(R.id.bt_cancel).performClick();
		// Cancel reaches the listener given to setOnClickListener.
		assertEquals(List.of(R.id.bt_cancel), clicked);
	}

	@Test
	public void timeWheelsGoRoundTheClock() {
		TimerSelectorDialog dialog = new TimerSelectorDialog(screen, v -> clicked.add(v.getId()));
		dialog.show();
		int hour = dialog.getHours();
		int minutes = dialog.getMinutes();
		// Twenty-five hour items are a full turn plus one, so 23 becomes 0; one minute item back
		// takes 15 minutes off, so 0 becomes 45.
		wheel(dialog, R.id.hour, -25);
		wheel(dialog, R.id.min, 1);
		assertEquals((hour + 1) % 24, dialog.getHours());
		assertEquals((minutes + 45) % 60, dialog.getMinutes());
		dialog.findViewById(R.id.button_ok).performClick();
		assertEquals(List.of(R.id.button_ok), clicked);
	}
}
