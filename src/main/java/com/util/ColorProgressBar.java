/*
 * Draws a filled rectangle from the left edge whose width is the stored percentage of the view's
 * width. setProgress clamps the value and invalidates the view so that onDraw repaints it.
 */
package com.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A thin bar filled from the left to the given percentage (0-100), as page-load progress. */
public class ColorProgressBar extends View {
	private int mProgress = 0;
	private final Paint mPaint = new Paint();

	public ColorProgressBar(Context context) {
		super(context);
		init();
	}

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setColor(0xFF43A047);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setProgress(int progress) {
		// Out-of-range input is clamped, so 150 draws as 100 and -5 draws as 0.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Float division keeps partial pixels: at a 720 px width and a progress of 45, the fill
		// ends at 324.
		canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
	}
}
