/*
 * Shows a full-screen dialog holding a ViewPager of PhotoViews over mItems, with a page counter at
 * the top. A remove/keep toggle is added top-right only when a selection map is set. Callers fill
 * mItems with setPathArr or setMixtureObj, each of which clears it first, and set the map before
 * showPhotoViewer. If mItems is still empty at that point, Bimp.bmp is shown instead. Tapping a
 * picture dismisses the dialog, and dismissal sends the map, keyed by page position, as
 * EventManager message 3.
 */
package com.layout.photoview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.layout.photoalbum.Bimp;
import com.model.EventManager;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Full-screen pictures, swiped left and right, starting at the given position. The pictures are a
 * resource's images (setPathArr: [{path}]), a list of paths or bitmaps (setMixtureObj), or else the
 * pictures picked for publishing (Bimp.bmp). With a selection map (setInvertSelectionMap) each
 * picture can be marked for removal; on closing, the map (true = remove) goes out as EventManager
 * message 3.
 */
public class PhotoViewer {

	private final Activity mActivity;
	private final int mPosition;
	/**
	 * A Bitmap item is shown as is; any other non-null item is read as a path by its string form,
	 * an "http" one loaded through ImageLoader and any other decoded from file. A null item leaves
	 * its page blank.
	 */
	private final List<Object> mItems = new ArrayList<Object>();
	/**
	 * Maps page position to marked, where a missing key counts as unmarked. It is the caller's own
	 * map, so the caller sees every toggle.
	 */
	private HashMap<Integer, Boolean> mSelectionMap;
	private Dialog mDialog;

	public PhotoViewer(Activity activity, int position) {
		mActivity = activity;
		mPosition = position;
	}

	public void setPathArr(JSONArray images) {
		mItems.clear();
		if (images == null)
			return;
		for (int i = 0; i < images.length(); i++) {
			JSONObject img = images.optJSONObject(i);
			// A plain string entry is the path itself; an object entry gives its "path" field, or
			// "" when that field is absent.
			mItems.add(img == null ? images.optString(i) : img.optString("path"));
		}
	}

	public void setMixtureObj(ArrayList<Object> items) {
		mItems.clear();
		if (items != null)
			mItems.addAll(items);
	}

	public void setInvertSelectionMap(HashMap<Integer, Boolean> map) {
		mSelectionMap = map;
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public void showPhotoViewer(View anchor) {
		// The picked bitmaps are added into mItems, so they stay there for any later
		// showPhotoViewer call on this viewer.
		if (mItems.isEmpty() && Bimp.bmp != null)
			mItems.addAll(Bimp.bmp);
		mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout root = new FrameLayout(mActivity);
		root.setBackgroundColor(Color.BLACK);
		final ViewPager pager = new ViewPager(mActivity);
		pager.setId(R.id.viewpager_photoview);
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final TextView pageTag = new TextView(mActivity);
		pageTag.setId(R.id.tv_pagetag);
		pageTag.setTextColor(Color.WHITE);
		pageTag.setPadding(20, 20, 20, 20);
		root.addView(pageTag, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		final TextView mark = new TextView(mActivity);
		mark.setId(R.id.btn_photo_remove);
		mark.setTextColor(Color.WHITE);
		mark.setPadding(30, 20, 30, 20);
		// The toggle joins the layout only with a map, so its click handler below, which reads
		// mSelectionMap, can only run then.
		if (mSelectionMap != null)
			root.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new PhotoView is made for each page as the pager asks for it; pages the pager
				// drops are removed through destroyItem.
				PhotoView view = new PhotoView(mActivity);
				Object item = mItems.get(position);
				if (item instanceof Bitmap) {
					view.setImageBitmap((Bitmap) item);
				} else if (item != null) {
					String path = String.valueOf(item);
					if (path.startsWith("http"))
						ImageLoader.getInstance().displayImage(path, view, ImageLoaderConfigs.displayImageOptionsBg);
					else
						view.setImageBitmap(BitmapFactory.decodeFile(path));
				}
				view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View v, float x, float y) {
						// A single tap on any picture closes the whole viewer, which triggers the
						// dismiss listener below.
						mDialog.dismiss();
					}
				});
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so an identity check is
				// enough.
				return view == object;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position, pageTag, mark);
			}
		});
		mark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = pager.getCurrentItem();
				Boolean marked = mSelectionMap.get(position);
				// Flips the mark; an absent entry counts as false, so the first tap stores true.
				mSelectionMap.put(position, !(marked != null && marked));
				showPage(position, pageTag, mark);
			}
		});
		// Clamps the start into range: with 5 items, 7 gives 4 and -2 gives 0. With no items, min
		// gives -1 and max raises it to 0.
		int start = Math.max(0, Math.min(mPosition, mItems.size() - 1));
		pager.setCurrentItem(start);
		// The first page's labels are set here; onPageSelected covers the page changes after it.
		showPage(start, pageTag, mark);
		mDialog.setContentView(root);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSelectionMap != null)
					EventManager.getInstance().sendMessage(3, mSelectionMap);
			}
		});
		mDialog.show();
	}

	private void showPage(int position, TextView pageTag, TextView mark) {
		// The counter is 1-based: position 0 of 3 items shows "1/3".
		pageTag.setText((position + 1) + "/" + mItems.size());
		if (mSelectionMap != null) {
			Boolean marked = mSelectionMap.get(position);
			// A marked picture offers to keep it, an unmarked one to remove it.
			mark.setText(marked != null && marked ? R.string.photoviewer_keep : R.string.photoviewer_remove);
		}
	}
}
