/*
 * Builds a vertical column of full-width ImageViews from a JSON array whose entries are either
 * plain path strings or objects with a "path" field. setLocalImgList has to come before setData,
 * because setData checks the skip list while it builds the views. Each view loads through the
 * shared ImageLoader.
 */
package com.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.layout.photoview.PhotoViewer;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pictures of a post, one under the other at full width. Pictures the post's HTML already shows
 * (setLocalImgList) are left out; a tap opens the full-screen viewer at that picture.
 */
public class ImageListGroup extends LinearLayout {

	/**
	 * Paths to leave out; while null, nothing is skipped.
	 */
	private JSONArray mLocalImgList;

	public ImageListGroup(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ImageListGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setLocalImgList(JSONArray shownPaths) {
		mLocalImgList = shownPaths;
	}

	public void setData(final Activity activity, final JSONArray images) {
		// Old views are cleared first, so a second call replaces the pictures instead of adding to
		// them, and a null array leaves the group empty.
		removeAllViews();
		if (images == null)
			return;
		// The 8dp gap goes above every picture, the first one included.
		int gap = Utils.dipToPixels(activity, 8);
		for (int i = 0; i < images.length(); i++) {
			JSONObject img = images.optJSONObject(i);
			String path = img == null ? images.optString(i) : img.optString("path");
			if (isShown(path))
				continue;
			// The position is the index in the full array, and the viewer gets the full array too.
			// For images [a, b, c] with a already in the HTML, the view for b keeps position 1 and
			// the viewer opens at b.
			final int position = i;
			ImageView view = new ImageView(activity);
			view.setAdjustViewBounds(true);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = gap;
			addView(view, lp);
			ImageLoader.getInstance().displayImage(path, view, ImageLoaderConfigs.displayImageOptionsBg);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PhotoViewer viewer = new PhotoViewer(activity, position);
					viewer.setPathArr(images);
					viewer.showPhotoViewer(v);
				}
			});
		}
	}

	/**
	 * A linear scan with exact string matching; a null path is never skipped.
	 */
	private boolean isShown(String path) {
		if (mLocalImgList == null || path == null)
			return false;
		for (int i = 0; i < mLocalImgList.length(); i++)
			if (path.equals(mLocalImgList.optString(i)))
				return true;
		return false;
	}
}
