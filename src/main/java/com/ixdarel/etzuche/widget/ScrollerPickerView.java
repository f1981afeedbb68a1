/*
 * Draws a vertical list of strings with the middle row as the selection, and lets a finger drag
 * move that selection one row at a time. The touch handler and the setters share two fields:
 * selected is the data index shown in the middle row, and offset is the pixel shift of every row
 * while a finger is down. onDraw lays the rows out from these two fields, and onTouchEvent changes
 * them. It calls selecting each time the middle row changes during a move, and endSelect once on
 * release or cancel.
 */
package com.ixdarel.etzuche.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滑动的文字选择器：中间一行为选中项，拖动时回调selecting，松手后回调endSelect。
 */
public class ScrollerPickerView extends View {

	/**
	 * onDraw also paints one extra row above and one below this count, so rows sliding in by
	 * offset are not cut off at the edges.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private List<String> data = new ArrayList<String>();
	private int selected = 0;
	/**
	 * A positive value moves the rows down; the move handling keeps it within half a row either
	 * way, and release resets it to 0.
	 */
	private float offset = 0f;
	private float last_y;
	private int item_height;
	private float text_size;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener listener;

	public ScrollerPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 36dp row converted to pixels, e.g. 108 px at density 3.
		item_height = (int) (36 * getResources().getDisplayMetrics().density);
		text_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics());
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data) {
		this.data = data;
		selected = 0;
		offset = 0f;
		invalidate();
	}

	/**
	 * Puts the item at index in the middle row with no shift; no listener is called.
	 */
	public void setDefault(int index) {
		selected = index;
		offset = 0f;
		invalidate();
	}

	/** 选中与text相同的项，没有则不变 */
	public void setDefault(String text) {
		int index = data.indexOf(text);
		if (index >= 0) {
			setDefault(index);
		}
	}

	/** @return 选中项的文字，没有数据时为"" */
	public String getSelectedText() {
		return data.isEmpty() ? "" : data.get(selected);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height asks for five rows unless the parent's spec fixes or limits it; the width
		// takes what the parent offers.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(item_height * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		paint.setColor(0xFFDDDDDD);
		canvas.drawLine(0, center - item_height / 2f, getWidth(), center - item_height / 2f, paint);
		canvas.drawLine(0, center + item_height / 2f, getWidth(), center + item_height / 2f, paint);
		// With five visible items, i runs from -3 to 3; indexes past either end of the list are
		// skipped, so the rows before the first item and after the last stay blank.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			paint.setTextSize(i == 0 ? text_size * 1.2f : text_size);
			paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			float y = center + i * item_height + offset;
			// Subtracting half of ascent plus descent centres the glyphs on y, because ascent is
			// negative.
			canvas.drawText(data.get(index), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2f,
					paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data, touches are still consumed, but nothing moves and no listener fires.
		if (data.isEmpty()) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			last_y = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 向下拖动上一项进入中间，向上拖动下一项进入中间
			offset += event.getY() - last_y;
			last_y = event.getY();
			int old = selected;
			// Each time the shift passes half a row, the previous item becomes selected and one
			// row height is taken back; e.g. with 108 px rows, an offset of 120 selects one item
			// up and leaves 12. The loop stops at the first item.
			while (offset > item_height / 2f && selected > 0) {
				selected--;
				offset -= item_height;
			}
			while (offset < -item_height / 2f && selected < data.size() - 1) {
				selected++;
				offset += item_height;
			}
			// At either end of the list the loops cannot take up the shift, so clamping stops the
			// rows drifting more than half a row.
			offset = Math.max(-item_height / 2f, Math.min(item_height / 2f, offset));
			if (selected != old && listener != null) {
				listener.selecting(selected, data.get(selected));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps the rows back onto the selected item before endSelect reports it.
			offset = 0f;
			invalidate();
			if (listener != null) {
				listener.endSelect(selected, data.get(selected));
			}
			break;
		}
		return true;
	}

	public interface OnSelectListener {
		/** 松手后选中的项 */
		void endSelect(int id, String text);

		/** 拖动中经过中间的项 */
		void selecting(int id, String text);
	}
}
