/*
 * Shows one titled grid of hot entries in a hall header. setData stores a JSON array, a group type
 * and a hot-type key, sets the title and column count from the group type, then refreshes the
 * adapter. The adapter reads that shared array for every cell, drawing each "image" URL into a
 * rounded icon and a shortened "name". Tapping a cell passes its JSON object to
 * DataLoader.openNativeOrThirdWeb, and tapping the more link opens ServicesMoreListActivity with
 * the stored key. The grid stays empty until setData runs, because getCount returns 0 while the
 * array is null.
 */
package com.zc.hsxy.phaset.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.ServicesMoreListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallHeaderModelView extends FrameLayout {

	/**
	 * Group types accepted by setData; each one picks a title string and a column count of 4, 4 or
	 * 2.
	 */
	public final static int GroupType_HotServer = 0;
	public final static int GroupType_HotWork = 1;
	public final static int GroupType_HotCourse = 2;

	int mGroupType = GroupType_HotServer;
	Context mContext;

	StaticGridView mGridView;

	View mGroupView;
	JSONArray mDataList;
	ContentAdapter mGridAdapter;
	/**
	 * Key from the last setData call, sent as the "hotType" extra when the more link is tapped.
	 */
	private String mHotType;

	public HallHeaderModelView(Context context) {
		super(context);
		initView(context);
	}

	public HallHeaderModelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;

		// With this view as root, inflate attaches the layout and returns the root, so mGroupView
		// is this widget itself and hiding it hides the whole header.
		mGroupView = ViewGroup.inflate(mContext,
				R.layout.group_newphase_hall_grid, this);

		mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
		mGridView.setAdapter(mGridAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// A null or empty array gives no cells, so getView is never asked to read a
				// missing array.
				if (mDataList != null && mDataList.length() > 0) {
					return mDataList.length();
				}
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				if (mGroupType == GroupType_HotCourse) {

					if (convertView == null) {
						convertView = ViewGroup
								.inflate(
										mContext,
										R.layout.itemcell_newphase_service,
										null);

					}
				} else {
					if (convertView == null) {
						convertView = ViewGroup
								.inflate(
										mContext,
										R.layout.itemcell_newphase_service,
										null);
					}
				}

				// If the entry is not an object, the cell is returned unchanged, so a recycled
				// cell can still show an earlier icon and name.
				JSONObject object = mDataList.optJSONObject(position);
				if (object != null) {
					ImageLoader
							.getInstance()
							.displayImage(
									object.optString("image"),
									(ImageView) convertView
											.findViewById(R.id.imageview_icon),
									ImageLoaderConfigs.displayImageOptionsRoundServices);

					String name = object.optString("name");
					if (!Utils.isTextEmpty(name)) {
						// Names longer than five characters are cut to five and given "...", so a
						// seven-character name shows as its first five characters plus "...".
						if (name.length() > 5) {
							name = name.substring(0, 5) + "...";
						}
					}
					((TextView) convertView.findViewById(R.id.tv_name))
							.setText(name);
				}

				return convertView;
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps while there is no data, and ignores positions that hold no JSON
				// object.
				if (mDataList == null || mDataList.length() == 0) {
					return;
				}
				JSONObject object = mDataList.optJSONObject(position);
				if (object == null) {
					return;
				}
				DataLoader.getInstance().openNativeOrThirdWeb(mContext, object,
						false);
			}
		});
		mGroupView.findViewById(R.id.group_service_more).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext,
								ServicesMoreListActivity.class);
						intent.putExtra("hotType", mHotType);
						mContext.startActivity(intent);
					}
				});

	}

	/**
	 * Unknown group types leave the title text as it was.
	 */
	private void setName(int groupType) {
		if (mGroupView == null) {
			return;
		}
		switch (groupType) {
		case GroupType_HotServer:
			((TextView) mGroupView.findViewById(R.id.textview_name))
					.setText(R.string.column_hall_service);
			break;
		case GroupType_HotWork:
			((TextView) mGroupView.findViewById(R.id.textview_name))
					.setText(R.string.column_hall_work);
			break;
		case GroupType_HotCourse:
			((TextView) mGroupView.findViewById(R.id.textview_name))
					.setText(R.string.column_hall_video);
			break;
		}
	}

	/**
	 * The fields are stored before notifyDataSetChanged so that rebuilt cells see the new array.
	 */
	public void setData(final JSONArray array, int groupType, String hotType) {
		mDataList = array;
		mGroupType = groupType;
		mHotType = hotType;
		setName(groupType);
		switch (groupType) {
		case GroupType_HotServer:// 热门服务
			setName(groupType);
			mGridView.setNumColumns(4);
			break;
		case GroupType_HotWork:
			setName(groupType);
			mGridView.setNumColumns(4);
			break;
		case GroupType_HotCourse:
			setName(groupType);
			mGridView.setNumColumns(2);
			break;
		}

		// The array must be non-null here; an empty array hides the whole widget until a later
		// call brings items.
		if (mDataList.length() == 0) {
			mGroupView.setVisibility(View.GONE);
		} else {
			mGroupView.setVisibility(View.VISIBLE);
		}

		if (mGridAdapter != null) {
			mGridAdapter.notifyDataSetChanged();
		}

	}
}
