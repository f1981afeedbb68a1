/*
 * Draws the adapter's items as rows around a middle row, where current is the selected index, and
 * moves current as a finger drags. TEXT_SIZE sets both the text size and the row height, which is
 * twice that size. onMeasure sizes the view to the widest item plus room for the label. onDraw
 * lays the rows out from current and offset, and onTouchEvent changes both, wrapping past either
 * end when cyclic is on. No listener is called, so callers read getCurrentItem.
 */
package com.ixdarel.etzuche.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择器：中间一行为当前项，上下拖动切换，可循环，选中项右侧可显示单位标签。
 */
public class WheelView extends View {

	/** 文字大小(像素)，在设置适配器前赋值 */
	public int TEXT_SIZE;

	private ArrayWheelAdapter<?> adapter;
	private int current = 0;
	private boolean cyclic = false;
	private int visible_items = 5;
	private String label;
	/**
	 * Pixel shift of every row while dragging; the move handling keeps it within half a row either
	 * way, and release resets it to 0.
	 */
	private float offset = 0f;
	private float last_y;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// A new adapter selects its first item and asks for a new measure, because the item widths
		// may differ.
		current = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * Only a re-layout is asked for, because the count changes the measured height.
	 */
	public void setVisibleItems(int count) {
		visible_items = count;
		requestLayout();
	}

	/** 选中项右侧的单位，如"时" */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		current = index;
		offset = 0f;
		invalidate();
	}

	public int getCurrentItem() {
		return current;
	}

	private int getCount() {
		// No adapter counts as zero items, which the draw and touch code treat as empty.
		return adapter == null ? 0 : adapter.items.length;
	}

	private int getItemHeight() {
		// E.g. 54 px text gives 108 px rows.
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		float width = 0f;
		for (int i = 0; i < getCount(); i++) {
			width = Math.max(width, paint.measureText(String.valueOf(adapter.items[i])));
		}
		if (label != null) {
			// The label's width is added twice, so the text can stay centred with room for the
			// label on its right.
			width += 2 * paint.measureText(label);
		}
		// Adds one TEXT_SIZE of padding on each side; e.g. a widest item of 30 px at TEXT_SIZE 54,
		// with no label, asks for 30 + 108 = 138 px.
		setMeasuredDimension(resolveSize((int) width + 2 * TEXT_SIZE, widthMeasureSpec),
				resolveSize(getItemHeight() * visible_items, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		int item_height = getItemHeight();
		float center = getHeight() / 2f;
		paint.setTextSize(TEXT_SIZE);
		paint.setColor(0xFFDDDDDD);
		canvas.drawLine(0, center - item_height / 2f, getWidth(), center - item_height / 2f, paint);
		canvas.drawLine(0, center + item_height / 2f, getWidth(), center + item_height / 2f, paint);
		// The separator lines are drawn even when there are no items.
		if (count == 0) {
			return;
		}
		float baseline = -(paint.ascent() + paint.descent()) / 2f;
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = -visible_items / 2 - 1; i <= visible_items / 2 + 1; i++) {
			int index = current + i;
			if (cyclic) {
				// Wraps negative and overflowing indexes into range, e.g. with count 24, index -2
				// gives (-2 % 24 + 24) % 24 = 22.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			canvas.drawText(String.valueOf(adapter.items[index]), getWidth() / 2f,
					center + i * item_height + offset + baseline, paint);
		}
		if (label != null) {
			float text_width = paint.measureText(String.valueOf(adapter.items[current]));
			paint.setColor(0xFF333333);
			paint.setTextAlign(Paint.Align.LEFT);
			// The label starts half the current item's width right of centre, plus a gap of a
			// quarter of TEXT_SIZE.
			canvas.drawText(label, (getWidth() + text_width) / 2f + TEXT_SIZE / 4f, center + baseline,
					paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = getCount();
		if (count == 0) {
			return true;
		}
		float half = getItemHeight() / 2f;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			last_y = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 向下拖动上一项转到中间，向上拖动下一项转到中间
			offset += event.getY() - last_y;
			last_y = event.getY();
			// Passing half a row steps current back by one; cyclic mode wraps it from 0 to count -
			// 1, and otherwise it stops at 0.
			while (offset > half && (cyclic || current > 0)) {
				current = (current - 1 + count) % count;
				offset -= 2 * half;
			}
			while (offset < -half && (cyclic || current < count - 1)) {
				current = (current + 1) % count;
				offset += 2 * half;
			}
			// Clamping stops the rows drifting at the ends of a wheel that is not cyclic.
			offset = Math.max(-half, Math.min(half, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps the rows back onto current; nothing is reported.
			offset = 0f;
			invalidate();
			break;
		}
		return true;
	}
}
