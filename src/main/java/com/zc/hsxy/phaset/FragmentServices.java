/*
 * Loads the service types page by page and lists them with one shared row builder, serviceRow,
 * which ServicesMoreListActivity also uses. The base fragment builds the list and calls
 * getAdapter. A refresh or load-more sets mPageNo and mIsReadMore, and getData sends them as a
 * TaskOrMethod_CampusListTypes request. taskFinished then merges the answer's items into mTypeList
 * through takePage and redraws, or rolls the page back when a load-more fails.
 */
package com.zc.hsxy.phaset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The serve column of FragmentPageList: the service types (campus/listTypes), paged; a row opens
 * that type's services in ServiceTypeListActivity.
 */
public class FragmentServices extends PageListViewPullFragment {

	JSONObject mColumnObj;
	JSONArray mTypeList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must come first, because it creates mListView and sets the adapter that
		// the next two calls work on.
		super.onCreate(savedInstanceState);
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	/**
	 * A null column is ignored and keeps the earlier one.
	 */
	public void setColumn(JSONObject columnObj) {
		if (columnObj == null)
			return;
		mColumnObj = columnObj;
		// A refresh starts only while no page has arrived yet and the list exists. A second column
		// set after a page has loaded does not reload.
		if (mTypeList == null && mListView != null) {
			mListView.startRefresh();
		}
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// While no page has arrived the count is 0, so getView is never reached with a
				// null mTypeList.
				return mTypeList == null ? 0 : mTypeList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The position here counts data rows only. The header offset applies to clicks,
				// not to the adapter.
				return serviceRow(mActivity, convertView, mTypeList.optJSONObject(position));
			}
		};
	}

	/** A row of itemcell_newphase_serivce_typelist showing the item's image, name and description. */
	static View serviceRow(Context context, View convertView, JSONObject item) {
		// A recycled view is reused as it is. A new one is inflated and fixed at 80dp high.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.itemcell_newphase_serivce_typelist, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Utils.dipToPixels(context, 80)));
		}
		// A null item returns the view unchanged, so a recycled view keeps the text and image it
		// last showed.
		if (item != null) {
			ImageLoader.getInstance().displayImage(item.optString("image"),
					(ImageView) convertView.findViewById(R.id.imageview),
					ImageLoaderConfigs.displayImageOptionsRoundServices);
			((TextView) convertView.findViewById(R.id.textview_title)).setText(item.optString("name"));
			((TextView) convertView.findViewById(R.id.textview_desc)).setText(item.optString("description"));
		}
		return convertView;
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (mTypeList == null)
			return;
		// One header row of the list comes before the data.
		JSONObject item = mTypeList.optJSONObject(position - 1);
		// Position 0 is the header, and index -1 gives null, so a header tap ends here. The first
		// data row arrives as position 1 and reads index 0.
		if (item == null)
			return;
		Intent intent = new Intent(mActivity, ServiceTypeListActivity.class);
		intent.putExtra("id", item.optString("id"));
		intent.putExtra("name", item.optString("name"));
		startActivity(intent);
	}

	@Override
	public void OnRefreshListener() {
		// A refresh always restarts at page 1 and is not a load-more, so takePage later treats its
		// items as a fresh list.
		mPageNo = 1;
		mIsReadMore = false;
		getData();
	}

	@Override
	public void OnReMoreListener() {
		// A load-more asks for the following page, for example 2 after page 1. taskFinished lowers
		// it again if that page does not come.
		mPageNo++;
		mIsReadMore = true;
		getData();
	}

	private void getData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", PageSize);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusListTypes, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
		super.taskFinished(taskType, result, isHistory);
		// The list's spinner is stopped before any early return, so every outcome ends the pull,
		// including null and Error results.
		if (mListView != null)
			mListView.complete();
		// A load-more that got no page gives its page back, so the next one asks for it again.
		if (mIsReadMore && !(result instanceof JSONObject)) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (result == null)
			return;
		if (result instanceof Error) {
			if (mActivity != null)
				Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType == TaskType.TaskOrMethod_CampusListTypes && result instanceof JSONObject) {
			JSONArray list = ((JSONObject) result).optJSONArray("items");
			// takePage gets the current rows, the new items, whether this is a load-more and the
			// page size, and its return becomes the list.
			mTypeList = mListView.takePage(mTypeList, list, mIsReadMore, PageSize);
			// The flag is cleared after the merge, so the next refresh or load-more sets its own
			// mode.
			mIsReadMore = false;
			if (mListAdapter != null)
				mListAdapter.notifyDataSetChanged();
		}
	}
}
