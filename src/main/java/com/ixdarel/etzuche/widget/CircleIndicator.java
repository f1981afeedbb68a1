/*
 * Draws one dot per page of an attached ViewPager, highlighting the current page, and redraws
 * whenever a page is selected.
 */
package com.ixdarel.etzuche.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager的圆点页码：每页一个点，当前页的点高亮。
 */
public class CircleIndicator extends View {

	private ViewPager pager;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float spacing;

	private ViewPager.OnPageChangeListener page_listener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			invalidate();
		}
	};

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 16 * density;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Removing the listener first keeps a repeated setViewPager from registering it twice.
		pager.removeOnPageChangeListener(page_listener);
		pager.addOnPageChangeListener(page_listener);
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for one spacing of width per page and four radii of height, within the parent's
		// limits.
		setMeasuredDimension(resolveSize((int) (getCount() * spacing), widthMeasureSpec),
				resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		// Centres the row of dots; with 3 pages, 48 px spacing and a width of 144 px, the dot
		// centres fall at 24, 72 and 120.
		float x = (getWidth() - (count - 1) * spacing) / 2f;
		// With no pager the count is 0, so the loop never reaches getCurrentItem.
		for (int i = 0; i < count; i++) {
			paint.setColor(i == pager.getCurrentItem() ? 0xFF33B5E5 : 0xFFCCCCCC);
			canvas.drawCircle(x + i * spacing, getHeight() / 2f, radius, paint);
		}
	}
}
