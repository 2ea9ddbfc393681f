/*
 * Shows the photos of the user named by the "friendId" extra in a three-column grid. onCreate
 * builds the grid and requests TaskOrMethod_UserGetPhoto with that id as "otherId". taskFinished
 * stores the answer's "items" array, which the adapter reads directly, and refreshes the grid. A
 * tap hands the whole array and the tapped index to PhotoViewer.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.layout.photoview.PhotoViewer;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's album (user/getPhoto for the "friendId" extra) as a grid; a tap opens the picture full
 * screen.
 */
public class AlbumActivity extends BaseActivity {

	JSONArray mPhotos;
	ContentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		setTitleText(R.string.album_title);
		// Each square cell's side is the screen width minus 40 dp, split in three: at 1080 px and
		// density 3 that is (1080 - 120) / 3 = 320 px.
		final int cell = (getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(this, 40)) / 3;
		GridView grid = (GridView) findViewById(R.id.gridview_album);
		grid.setEmptyView(findViewById(R.id.textview_empty));
		grid.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// Until the answer comes, or when it has no "items" array, the count is 0 and the
				// grid shows its empty view.
				return mPhotos == null ? 0 : mPhotos.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(AlbumActivity.this, R.layout.listcell_index_album, null);
				ImageView image = (ImageView) convertView.findViewById(R.id.image);
				// The size is set on every bind, so recycled cells keep the same square size.
				image.getLayoutParams().width = cell;
				image.getLayoutParams().height = cell;
				JSONObject photo = mPhotos.optJSONObject(position);
				if (photo != null)
					ImageLoader.getInstance().displayImage(photo.optString("path"), image, ImageLoaderConfigs.displayImageOptionsBg);
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoViewer viewer = new PhotoViewer(AlbumActivity.this, position);
				viewer.setPathArr(mPhotos);
				viewer.showPhotoViewer(view);
			}
		});
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("otherId", getIntent().getStringExtra("friendId"));
		load(TaskType.TaskOrMethod_UserGetPhoto, map);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		// takeAnswer also closes the loading dialog that load opened; on a failure it shows the
		// message and returns null.
		JSONObject answer = takeAnswer(result);
		if (type == TaskType.TaskOrMethod_UserGetPhoto && answer != null) {
			// The new array replaces the old one rather than extending it.
			mPhotos = answer.optJSONArray("items");
			mAdapter.notifyDataSetChanged();
		}
	}
}
