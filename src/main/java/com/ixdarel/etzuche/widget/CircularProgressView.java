/*
 * Draws a 270-degree arc whose start angle follows the animation clock and redraws on every frame,
 * so the ring appears to spin.
 */
package com.ixdarel.etzuche.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * 不确定进度的圆形加载圈：一段圆弧持续旋转。
 */
public class CircularProgressView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int size;

	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		size = (int) (40 * density);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3 * density);
		paint.setColor(0xFF33B5E5);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = paint.getStrokeWidth();
		float side = Math.min(getWidth(), getHeight());
		float left = (getWidth() - side) / 2f;
		float top = (getHeight() - side) / 2f;
		// Insetting the oval by the stroke width keeps the round-capped stroke inside the view.
		oval.set(left + stroke, top + stroke, left + side - stroke, top + side - stroke);
		// 每秒转一圈
		float start = (AnimationUtils.currentAnimationTimeMillis() % 1000) * 0.36f;
		// 0.36 degrees per millisecond covers 360 degrees in 1000 ms; 250 ms into a second, the
		// arc starts at 90 degrees.
		canvas.drawArc(oval, start, 270, false, paint);
		// Each draw schedules the next frame, so the arc keeps animating for as long as the view
		// is drawn.
		postInvalidateOnAnimation();
	}
}
