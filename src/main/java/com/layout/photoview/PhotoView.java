/*
 * An ImageView that fits its picture centred and hands every touch to a PhotoViewAttacher, which
 * does the tapping and zooming.
 */
package com.layout.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView with photo gestures (see PhotoViewAttacher). */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FIT_CENTER is the unzoomed state the attacher returns to.
		setScaleType(ScaleType.FIT_CENTER);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}
}
