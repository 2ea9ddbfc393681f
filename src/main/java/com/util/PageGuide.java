/*
 * Draws a centred row of page marks, one per page, with one mark highlighted. setParams sets the
 * count and mark size and triggers a new measure, setSelect moves the highlight, and setRes
 * supplies pictures. Without pictures, filled rounded shapes in two fixed colours are drawn
 * instead.
 */
package com.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The row of page marks under a banner: one mark per page, the selected one drawn differently.
 * setParams gives the count and the size of one mark (width, height in px); setRes gives the
 * pictures for the selected and the other marks (plain circles/bars are drawn without them).
 */
public class PageGuide extends View {
	private int mCount = 0;
	private int mItemWidth = 0;
	private int mItemHeight = 0;
	private int mSelect = 0;
	private Drawable mSelDrawable;
	private Drawable mNorDrawable;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageGuide(Context context) {
		super(context);
	}

	public PageGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageGuide(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRes(int selRes, int norRes) {
		mSelDrawable = getResources().getDrawable(selRes);
		mNorDrawable = getResources().getDrawable(norRes);
		invalidate();
	}

	public void setParams(int count, int itemWidth, int itemHeight) {
		mCount = count;
		mItemWidth = itemWidth;
		mItemHeight = itemHeight;
		// A count that shrinks below the current selection puts the highlight back on the first
		// mark.
		if (mSelect >= mCount)
			mSelect = 0;
		requestLayout();
		invalidate();
	}

	public void setSelect(int index) {
		// There is no range check here, so an index outside 0..count-1 leaves every mark
		// unhighlighted.
		mSelect = index;
		invalidate();
	}

	private int gap() {
		// The space between marks is half a mark's width, and at least 1 px.
		return Math.max(mItemWidth / 2, 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: 3 marks 20 px wide with a gap of 10 give 3*20 + 2*10 = 80 px, plus padding.
		int width = mCount > 0 ? mCount * mItemWidth + (mCount - 1) * gap() : 0;
		width += getPaddingLeft() + getPaddingRight();
		int height = mItemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCount <= 0)
			return;
		int total = mCount * mItemWidth + (mCount - 1) * gap();
		// The row is centred on the full view size. With a 200 px width and an 80 px row, the
		// marks start at x 60, 90 and 120.
		int left = (getWidth() - total) / 2;
		int top = (getHeight() - mItemHeight) / 2;
		for (int i = 0; i < mCount; i++) {
			int x = left + i * (mItemWidth + gap());
			boolean selected = i == mSelect;
			Drawable drawable = selected ? mSelDrawable : mNorDrawable;
			if (drawable != null) {
				drawable.setBounds(x, top, x + mItemWidth, top + mItemHeight);
				drawable.draw(canvas);
			} else {
				mPaint.setColor(selected ? 0xFF1565C0 : 0xFFC8C8C8);
				// A corner radius of half the shorter side makes square marks circles and wider
				// marks pills.
				float r = Math.min(mItemWidth, mItemHeight) / 2f;
				canvas.drawRoundRect(new RectF(x, top, x + mItemWidth, top + mItemHeight), r, r, mPaint);
			}
		}
	}
}
