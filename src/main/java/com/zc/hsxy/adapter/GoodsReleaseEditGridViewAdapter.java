/*
 * Holds the picture list of a goods edit screen and draws it as a grid of square cells. setData
 * seeds the list. Update takes in new paths from Bimp.drr as local entries with ids -1, -2 and so
 * on. UpdateHandle drops the entries whose check flag was cleared. getCount and getView add a
 * trailing add-picture cell while fewer than MAX pictures are held.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.layout.photoalbum.Bimp;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.EditImageEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The picture grid when editing second-hand goods: the goods' server pictures, then pictures
 * newly taken or picked (negative ids, still to upload), then an add cell while below 8.
 */
public class GoodsReleaseEditGridViewAdapter extends BaseAdapter {
	private static final int MAX = 8;
	private Context mContext;
	public List<EditImageEntity> tempImageEntities = new ArrayList<EditImageEntity>();
	/**
	 * Paths already taken from Bimp.drr. This set is never cleared, so a path dropped by
	 * UpdateHandle is not taken in again by a later Update.
	 */
	private Set<String> mTakenPaths = new HashSet<String>();
	/**
	 * Next id for a local picture, counting down from -1; setData does not reset it.
	 */
	private int mLocalId = -1;

	public GoodsReleaseEditGridViewAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<EditImageEntity> entities) {
		tempImageEntities = new ArrayList<EditImageEntity>(entities);
	}

	/** Takes in the pictures added to Bimp.drr since the last call and redraws. */
	public void Update() {
		for (String path : new ArrayList<String>(Bimp.drr)) {
			// A path met while the grid is full is not recorded, so a later Update after a removal
			// can still take it. With 7 held and two new paths, the first makes 8 and the second
			// waits.
			if (path != null && !mTakenPaths.contains(path) && tempImageEntities.size() < MAX) {
				mTakenPaths.add(path);
				tempImageEntities.add(new EditImageEntity(mLocalId--, path, true));
			}
		}
		notifyDataSetChanged();
	}

	/** Drops the pictures unchecked in the viewer and redraws. */
	public void UpdateHandle() {
		List<EditImageEntity> kept = new ArrayList<EditImageEntity>();
		for (EditImageEntity entity : tempImageEntities) {
			if (entity.isCheck()) {
				kept.add(entity);
			}
		}
		tempImageEntities = kept;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 5 pictures give 6 cells, the sixth being the add cell; 8 pictures give 8 cells
		// and no add cell.
		return tempImageEntities.size() >= MAX ? tempImageEntities.size() : tempImageEntities.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < tempImageEntities.size() ? tempImageEntities.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.photoalbumitem_published_grid, parent, false);
			// Four square cells share the screen width less Utils.dipToPixels(mContext, 50). With
			// a 1080-pixel screen and 150 from that call, each cell is 232 pixels after integer
			// division.
			int width = (mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 50)) / 4;
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		if (position < tempImageEntities.size()) {
			EditImageEntity entity = tempImageEntities.get(position);
			// Clears the add-picture background that a recycled add cell may still carry.
			image.setBackgroundResource(0);
			String path = entity.getPath();
			if (entity.getId() < 0 && path != null && !path.startsWith("http")) {
				path = "file://" + path;
			}
			ImageLoader.getInstance().displayImage(path, image, ImageLoaderConfigs.displayImageOptionsBg);
		} else {
			// Clears the picture that a recycled picture cell may still show.
			image.setImageBitmap(null);
			image.setBackgroundResource(R.drawable.btn_addpicture);
		}
		return convertView;
	}
}
