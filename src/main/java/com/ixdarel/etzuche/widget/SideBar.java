/*
 * Draws the 27 index letters in equal vertical cells and maps the touch position to a cell. On
 * down and move, entering a new cell records it in choose, tells the listener and shows the letter
 * in the optional text view. Any other action clears choose and hides that view. onDraw highlights
 * the cell in choose, so each change calls invalidate.
 */
package com.ixdarel.etzuche.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条A-Z和#：触摸时回调所触字母，并在提示框中显示该字母。
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView text_dialog;
	/**
	 * The index into LETTERS of the touched letter, or -1 while no finger is down.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 触摸时显示所触字母的提示框 */
	public void setTextView(TextView text_dialog) {
		this.text_dialog = text_dialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getHeight() / (float) LETTERS.length;
		// Half of ascent plus descent, taken from the cell height, centres each letter vertically
		// in its cell.
		float baseline = (cell - paint.ascent() - paint.descent()) / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFF33B5E5 : 0xFF666666);
			canvas.drawText(LETTERS[i], getWidth() / 2f, i * cell + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a cell by proportion; e.g. y 290 in a 540 px bar gives 290/540*27 = 14.5, cut
		// to 14, the letter O. Touches above or below the bar give indexes outside 0..26, and
		// those are ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Staying on the same letter does nothing, so the listener hears each letter once each
			// time the finger enters it.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (text_dialog != null) {
					text_dialog.setText(LETTERS[index]);
					text_dialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		// Up, cancel and any other action end the touch.
		default:
			choose = -1;
			if (text_dialog != null) {
				text_dialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
