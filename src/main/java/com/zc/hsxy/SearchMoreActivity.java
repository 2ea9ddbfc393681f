/*
 * Pull-to-refresh resets mPageNo to 1 and load-more increments it, and both go through load. load
 * starts from DataLoader's search-all parameters for the key and adds the kind and paging.
 * taskFinished merges each answered page into mItems through the list view's takePage, telling it
 * whether this is a later page, and steps mPageNo back when takeAnswer yields nothing.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All search results of one kind (extras "resourceType" and "key"), paged: search/search with the
 * kind, the key and the page. A row opens its resource.
 */
public class SearchMoreActivity extends ListViewPullActivity {

	static final int PageSize = 20;
	int mResourceType;
	String mKey;
	int mPageNo = 1;
	JSONArray mItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so mResourceType and mKey are already set if
		// anything in the base setup reaches getAdapter or load.
		mResourceType = getIntent().getIntExtra("resourceType", 0);
		mKey = getIntent().getStringExtra("key");
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.search_more_title));
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mItems == null ? 0 : mItems.length();
			}

			@Override
			public Object getItem(int position) {
				return mItems.optJSONObject(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(SearchMoreActivity.this, R.layout.itemcell_newphase_search_4, null);
				JSONObject item = mItems.optJSONObject(position);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(item.optString("name"));
				((TextView) convertView.findViewById(R.id.tv_time)).setText(item.has("createDate") ? Utils.friendlyTime(SearchMoreActivity.this, item.optLong("createDate")) : "");
				JSONArray logos = item.optJSONArray("logos");
				// Only the first logo is shown; with no logos an empty path is passed rather than
				// null.
				ImageLoader.getInstance().displayImage(logos != null && logos.length() > 0 ? logos.optString(0) : "", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// position counts header rows, so they are subtracted first; a header click gives a
		// negative index, which optJSONObject turns into null, so nothing opens.
		JSONObject item = mItems == null ? null : mItems.optJSONObject(position - mListView.getHeaderViewsCount());
		if (item != null)
			DataLoader.getInstance().openResource(this, mResourceType, item);
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		load();
	}

	@Override
	public void OnRemoreListener() {
		mPageNo++;
		load();
	}

	private void load() {
		// The request carries whatever the search-all parameters hold for the key, with kind, page
		// and size added on top.
		HashMap<String, Object> params = DataLoader.getInstance().getSearchAllParams(mKey);
		params.put("resourceType", mResourceType);
		params.put("pageNo", mPageNo);
		params.put("pageSize", PageSize);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SearchSearch, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		mListView.complete();
		JSONObject answer = takeAnswer(result);
		// For example, a failed load-more of page 3 brings mPageNo back to 2, while a failed
		// refresh stays at 1.
		if (answer == null) {
			// a failed load-more gives its page back, so the next one asks for it again
			if (mPageNo > 1)
				mPageNo--;
			return;
		}
		JSONArray page = answer.optJSONArray("items");
		// A missing items array is treated as an empty page, so takePage always gets an array; its
		// third argument is false for page 1 and true afterwards.
		mItems = mListView.takePage(mItems, page == null ? new JSONArray() : page, mPageNo > 1, PageSize);
		mListAdapter.notifyDataSetChanged();
	}
}
