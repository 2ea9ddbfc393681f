/*
 * Registers itself as the image view's touch listener and feeds each event to a GestureDetector. A
 * single tap goes to the tap listener, or to the view's click when no listener is set. A double
 * tap toggles a 2x zoom about the tapped point, and a long press becomes the view's long click.
 * The zoom state lives only in mZoomed and the view's scale type.
 */
package com.layout.photoview;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView its photo gestures: a single tap goes to the OnViewTapListener, a double tap
 * zooms in to twice the size at the tapped point and back, a long press is the view's long click.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private OnViewTapListener mViewTapListener;
	private boolean mZoomed;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true for the down event claims the gesture; otherwise the view gets no
				// later events of it, and no tap, double tap or long press could be detected.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null)
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				else
					mImageView.performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				toggleZoom(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mImageView.performLongClick();
			}
		});
		imageView.setOnTouchListener(this);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public boolean isZoomed() {
		return mZoomed;
	}

	/**
	 * Zooming in copies the current (fitted) image matrix and scales it by 2 about (x, y), which
	 * maps image point p to 2p - (x, y); a tap at (100, 200) keeps that point fixed. Zooming out
	 * restores FIT_CENTER, which recomputes the fitted matrix.
	 */
	void toggleZoom(float x, float y) {
		if (mZoomed) {
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			Matrix m = new Matrix(mImageView.getImageMatrix());
			m.postScale(2f, 2f, x, y);
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
			mImageView.setImageMatrix(m);
		}
		mZoomed = !mZoomed;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
