package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.phaset_unlinkage.HomePageListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A paged list of resources from one request (its "items", 20 a page): rows as on the home page
 * (HomePageListAdapter), or plain name and status rows. A row opens its resource unless a
 * subclass opens something else.
 */
public abstract class ResourceListActivity extends ListViewPullActivity {
	public JSONArray mDataList;
	private int mPageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView.setRemoreable(false);
		if (getListType() != null)
			mListView.startRefresh();
	}

	/** The request of the list, or null for a list that isn't loaded from the server. */
	protected abstract TaskType getListType();

	/** More params of the request. */
	protected void putParams(HashMap<String, Object> params) {
	}

	/** The status text of a plain row; null means rows as on the home page. */
	protected String getRowStatus(JSONObject item) {
		return null;
	}

	protected void onItemClick(JSONObject item) {
		DataLoader.getInstance().openResource(this, item.optInt("ownerResource"), item);
	}

	/** The whole answer of a page, before its items are shown. */
	protected void onListResult(JSONObject result) {
	}

	protected void setList(JSONArray list) {
		mDataList = list;
		if (mListAdapter instanceof HomePageListAdapter)
			((HomePageListAdapter) mListAdapter).setData(list);
		else
			mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		if (getRowStatus(new JSONObject()) == null) {
			mListAdapter = new HomePageListAdapter(this);
			return;
		}
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mDataList == null ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(ResourceListActivity.this, R.layout.itemcell_newcomers_step, null);
				JSONObject item = mDataList.optJSONObject(position);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(item.optString("name"));
				((TextView) convertView.findViewById(R.id.tv_statu)).setText(getRowStatus(item));
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		int index = position - mListView.getHeaderViewsCount();
		if (mDataList != null && mDataList.optJSONObject(index) != null)
			onItemClick(mDataList.optJSONObject(index));
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		getData();
	}

	@Override
	public void OnRemoreListener() {
		mPageNo++;
		getData();
	}

	private void getData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
		putParams(params);
		DataLoader.getInstance().startTaskForResult(getListType(), params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		mListView.complete();
		removeDialogCustom();
		if (result instanceof Error) {
			// a failed load-more gives its page back, so the next one asks for it again
			if (type == getListType() && mPageNo > 1)
				mPageNo--;
			toast(((Error) result).getMessage());
			return;
		}
		if (!(result instanceof JSONObject) || type != getListType())
			return;
		JSONObject obj = (JSONObject) result;
		onListResult(obj);
		JSONArray items = obj.optJSONArray("items");
		setList(mListView.takePage(mDataList, items, mPageNo != 1, 20));
	}
}
