/*
 * A ScrollView that passes each new vertical scroll offset to one optional listener after the
 * normal scroll handling.
 */
package com.ixdarel.etzuche.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时回调纵向滚动距离的ScrollView。
 */
public class CustomScrollView extends ScrollView {

	private OnScrollListener listener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// Called on every scroll change with t, the new top offset in pixels; the horizontal
			// values are not passed on.
			listener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		/** @param scrollY 当前纵向滚动距离(像素) */
		void onScroll(int scrollY);
	}
}
