/*
 * Shows a grid of service categories. setData swaps in a JSON array and refreshes the adapter,
 * which draws each entry's "image" URL as a rounded icon and its "name" as the label. Tapping a
 * cell opens ServiceTypeListActivity with that entry's "id" and "name". Unlike the model view,
 * this widget never hides itself and never changes its column count.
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

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.ServiceTypeListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallHeaderTypeView extends FrameLayout {

	Context mContext;

	StaticGridView mGridView;

	View mGroupView;
	JSONArray mDataList;
	ContentAdapter mGridAdapter;

	public HallHeaderTypeView(Context context) {
		super(context);
		initView(context);
	}

	public HallHeaderTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;

		// Passing this as the root attaches the layout and makes mGroupView this widget itself.
		mGroupView = ViewGroup.inflate(mContext,
				R.layout.group_newphase_hall_grid_type, this);

		mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
		mGridView.setAdapter(mGridAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// No cells are shown while setData has not run or the array is empty.
				if (mDataList != null && mDataList.length() > 0) {
					return mDataList.length();
				}
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = ViewGroup.inflate(mContext,
							R.layout.itemcell_newphase_service_type, null);
				}
				// A position without a JSON object keeps whatever a recycled cell already showed.
				JSONObject object = mDataList.optJSONObject(position);
				if (object != null) {
					ImageLoader
							.getInstance()
							.displayImage(
									object.optString("image"),
									(ImageView) convertView
											.findViewById(R.id.imageview_icon),
									ImageLoaderConfigs.displayImageOptionsRoundServices);

					((TextView) convertView.findViewById(R.id.tv_name))
							.setText(object.optString("name"));
				}

				return convertView;
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while there is no data or when the tapped entry is not an
				// object.
				if (mDataList == null || mDataList.length() == 0) {
					return;
				}
				JSONObject object = mDataList.optJSONObject(position);
				if (object == null) {
					return;
				}

				Intent intent = new Intent(mContext,
						ServiceTypeListActivity.class);
				// The category id and name both go as strings; a missing key gives an empty
				// string.
				intent.putExtra("id", object.optString("id"));
				intent.putExtra("name", object.optString("name"));
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Stores the array and redraws the grid; a null array simply empties the grid.
	 */
	public void setData(final JSONArray array) {
		mDataList = array;
		if (mGridAdapter != null) {
			mGridAdapter.notifyDataSetChanged();
		}

	}
}
