package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All entries of one hot group (extra "hotType": "1" services, "2" works, "3" courses) from
 * mycampus/moreServers, in pages of 20. The extra "title" is a string resource id; without it the
 * title names the group. A row opens through DataLoader.openNativeOrThirdWeb.
 */
public class ServicesMoreListActivity extends ListViewPullActivity {

	static final int PageSize = 20;
	JSONArray mDataList;
	int mPageNo = 1;
	boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainLayout.setBackgroundColor(0xffffffff);
		int title = getIntent().getIntExtra("title", 0);
		if (title == 0) {
			String hotType = getIntent().getStringExtra("hotType");
			title = "2".equals(hotType) ? R.string.column_hall_work
					: "3".equals(hotType) ? R.string.column_hall_video : R.string.column_hall_service;
		}
		setTitleText(title);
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
				return mDataList == null ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return FragmentServices.serviceRow(ServicesMoreListActivity.this, convertView, mDataList.optJSONObject(position));
			}
		};
		mListView.setAdapter(mListAdapter);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (mDataList == null)
			return;
		// One header row of the list comes before the data.
		JSONObject item = mDataList.optJSONObject(position - 1);
		if (item == null)
			return;
		DataLoader.getInstance().openNativeOrThirdWeb(this, item, false);
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		mIsReadMore = false;
		getData();
	}

	@Override
	public void OnRemoreListener() {
		mPageNo++;
		mIsReadMore = true;
		getData();
	}

	private void getData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", PageSize);
		params.put("hotType", getIntent().getStringExtra("hotType"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MycampusMoreServers, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean isCache) {
		super.taskFinished(taskType, obj, isCache);
		if (mListView != null)
			mListView.complete();
		JSONObject answer = takeAnswer(obj);
		// A load-more that got no page gives its page back, so the next one asks for it again.
		if (answer == null && mIsReadMore) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (taskType == TaskType.TaskOrMethod_MycampusMoreServers && answer != null) {
			JSONArray list = answer.optJSONArray("items");
			mDataList = mListView.takePage(mDataList, list, mIsReadMore, PageSize);
			mIsReadMore = false;
			if (mListAdapter != null)
				mListAdapter.notifyDataSetChanged();
		}
	}
}
