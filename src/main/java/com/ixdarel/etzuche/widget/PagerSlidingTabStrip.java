/*
 * Builds a row of text tabs from the page titles of a ViewPager's adapter. It listens to the pager
 * to slide an indicator line and recolour the selected title, and sends tab clicks back to the
 * pager. setViewPager must be called before setCurrentItem or any click, because both use the
 * pager. The styling setters store a value and then either restyle the tabs or only redraw.
 */
package com.ixdarel.etzuche.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 跟随ViewPager的顶部导航条：每页一个标题，指示线随页面滑动，点击标题切换页面。
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private ViewPager pager;
	/**
	 * Index that gets the selected text colour; it changes only when a page is selected.
	 */
	private int selected = 0;
	/**
	 * Page the indicator starts from while the pager scrolls; scroll_offset is the fraction of the
	 * way toward the next page, from 0 up to but not including 1.
	 */
	private int scroll_position = 0;
	private float scroll_offset = 0f;

	private boolean should_expand = false;
	private int indicator_color = 0xFF666666;
	private int underline_color = 0x1A000000;
	private int divider_color = 0x1A000000;
	private int text_color = 0xFF666666;
	private int selected_text_color = 0xFF666666;
	private int indicator_height;
	private int underline_height;
	private int text_size;
	private int tab_background = 0;
	private Paint paint = new Paint();

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		indicator_height = (int) (3 * density);
		underline_height = (int) (2 * density);
		text_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
	}

	/**
	 * 按pager的适配器标题建立各个Tab，并跟随它的翻页。
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.removeOnPageChangeListener(this);
		pager.addOnPageChangeListener(this);
		removeAllViews();
		// The pager needs an adapter at this point, because its count and titles build the tabs.
		PagerAdapter adapter = pager.getAdapter();
		// The side padding equals the text size in pixels.
		int padding = text_size;
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(this);
			addView(tab);
		}
		// The indicator starts under the pager's current page with no offset.
		selected = scroll_position = pager.getCurrentItem();
		scroll_offset = 0f;
		updateTabs();
	}

	public void setCurrentItem(int item) {
		pager.setCurrentItem(item);
	}

	public void setShouldExpand(boolean should_expand) {
		this.should_expand = should_expand;
		updateTabs();
	}

	public void setDividerColor(int color) {
		divider_color = color;
		invalidate();
	}

	public void setUnderlineHeight(int height) {
		underline_height = height;
		invalidate();
	}

	public void setIndicatorHeight(int height) {
		indicator_height = height;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicator_color = color;
		invalidate();
	}

	/** @param size 像素 */
	public void setTextSize(int size) {
		text_size = size;
		updateTabs();
	}

	public void setSelectedTextColor(int color) {
		selected_text_color = color;
		updateTabs();
	}

	/** @param res_id 背景资源id，0表示无背景 */
	public void setTabBackground(int res_id) {
		tab_background = res_id;
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			// Expanding gives each tab zero width and weight 1, so the tabs share the row equally;
			// otherwise each tab wraps its text.
			tab.setLayoutParams(should_expand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			tab.setTextColor(i == selected ? selected_text_color : text_color);
			// A resource id of 0 clears the background.
			tab.setBackgroundResource(tab_background);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the children puts the lines on top of the tabs.
		super.dispatchDraw(canvas);
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		paint.setColor(underline_color);
		canvas.drawRect(0, height - underline_height, getWidth(), height, paint);
		paint.setColor(divider_color);
		for (int i = 0; i < count - 1; i++) {
			int right = getChildAt(i).getRight();
			// Draws a 1-pixel divider at each tab's right edge across the middle half of the
			// height, with none after the last tab.
			canvas.drawRect(right, height / 4, right + 1, height * 3 / 4, paint);
		}
		// 指示线在当前页与下一页之间按滑动比例插值
		View tab = getChildAt(Math.min(scroll_position, count - 1));
		float left = tab.getLeft();
		float right = tab.getRight();
		if (scroll_offset > 0f && scroll_position < count - 1) {
			View next = getChildAt(scroll_position + 1);
			// If the current tab spans 0 to 100, the next spans 100 to 250 and the offset is 0.5,
			// the indicator spans 50 to 175.
			left += scroll_offset * (next.getLeft() - left);
			right += scroll_offset * (next.getRight() - right);
		}
		paint.setColor(indicator_color);
		canvas.drawRect(left, height - indicator_height, right, height, paint);
	}

	@Override
	public void onClick(View v) {
		// The tabs are the only children, so a tab's child index is its page index.
		pager.setCurrentItem(indexOfChild(v));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		scroll_position = position;
		scroll_offset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		selected = position;
		updateTabs();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
