package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A banner gallery that moves on to the next picture every few seconds once setAutoScroll() is
 * called. setLength gives the number of real pictures: with fewer than two it stays still. A touch
 * holds it until the finger is lifted.
 */
@SuppressWarnings("deprecation")
public class AutoGallery extends Gallery {
	private int mLength = 0;
	private int mDuration = 4000;
	private boolean mAutoScroll = false;

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mAutoScroll || mLength < 2 || getCount() < 2)
				return;
			int next = getSelectedItemPosition() + 1;
			if (next >= getCount())
				next = 0;
			setSelection(next, true);
			postDelayed(this, mDuration);
		}
	};

	public AutoGallery(Context context) {
		super(context);
	}

	public AutoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLength(int length) {
		mLength = length;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	/** Starts (or restarts) the timer; calling it again does not add a second timer. */
	public void setAutoScroll() {
		mAutoScroll = true;
		removeCallbacks(mScrollRunnable);
		if (mLength > 1)
			postDelayed(mScrollRunnable, mDuration);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mScrollRunnable);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mAutoScroll && mLength > 1) {
				removeCallbacks(mScrollRunnable);
				postDelayed(mScrollRunnable, mDuration);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll && mLength > 1) {
			removeCallbacks(mScrollRunnable);
			postDelayed(mScrollRunnable, mDuration);
		}
	}
}
