package com.zc.hsxy.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A screen of one list (activity_store_list) filled by one request (BaseActivity.load()): a
 * failure shows its message; an answer goes to showRows(), and the empty note
 * shows while the list has no rows. setRowsAdapter() lists the answer's "items" in mRows, each row
 * made from a layout and filled by bindRow().
 */
public abstract class StoreListActivity extends BaseActivity {
	protected ListView mListView;
	protected JSONArray mRows = new JSONArray();
	protected ContentAdapter mRowsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);
		mListView = (ListView) findViewById(R.id.store_listview);
	}

	protected void setRowsAdapter(final int rowLayout) {
		mListView.setAdapter(mRowsAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mRows.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(StoreListActivity.this).inflate(rowLayout, parent, false);
				}
				bindRow(convertView, position, mRows.optJSONObject(position));
				return convertView;
			}
		});
	}

	protected void bindRow(View row, int position, JSONObject item) {
	}

	/** Fills a listcell_store_goods row with a shop's image, name, address and notice. */
	static void bindShop(View row, JSONObject shop) {
		ImageLoader.getInstance().displayImage(shop.optString("image"),
				(ImageView) row.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
		((TextView) row.findViewById(R.id.tv_name)).setText(shop.optString("name"));
		((TextView) row.findViewById(R.id.tv_desc)).setText(shop.optString("address"));
		((TextView) row.findViewById(R.id.tv_prices)).setText(shop.optString("notice"));
	}

	/** Puts the answer's rows on the list; returns how many the list has. */
	protected int showRows(JSONObject result) {
		JSONArray items = result.optJSONArray("items");
		mRows = items == null ? new JSONArray() : items;
		mRowsAdapter.notifyDataSetChanged();
		return mRows.length();
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		JSONObject answer = takeAnswer(result);
		if (answer != null) {
			findViewById(R.id.store_list_empty).setVisibility(showRows(answer) == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
