/*
 * Lays a side bar out 270 px tall, slides a finger down it, and checks that each letter change is
 * reported once and shown in the linked text view until the finger lifts.
 */
package com.ixdarel.etzuche.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

	@Test
	public void touchReportsEachNewLetterAndShowsIt() {
		SideBar bar = new SideBar(RuntimeEnvironment.getApplication(), null);
		TextView shown = new TextView(RuntimeEnvironment.getApplication());
		List<String> letters = new ArrayList<String>();
		bar.setTextView(shown);
		bar.setOnTouchingLetterChangedListener(letters::add);
		bar.layout(0, 0, 20, 270);
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		// y 28 lies under the same letter as 25, so it adds no report; y 300, below the bar, adds
		// none either.
		float[] ys = { 5, 25, 28, 265, 300 };
		for (int i = 0; i < ys.length; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, ys[i], 0));
		}
		assertEquals(List.of("A", "C", "#"), letters);
		assertEquals("#", shown.getText().toString());
		assertEquals(View.VISIBLE, shown.getVisibility());
		// Lifting the finger hides the text view again.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		assertEquals(View.INVISIBLE, shown.getVisibility());
	}
}
