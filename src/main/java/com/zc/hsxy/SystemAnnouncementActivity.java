/*
 * Refresh sets page 1 and load-more increments it, and load sends them with resourceType "0" and
 * PageSize. taskFinished merges each page into mItems through the list view's takePage and steps
 * the page back when takeAnswer gives no answer. Rows show the time as title and the message as
 * body, and clicks do nothing.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** The system announcements: message/listAdminMsgs of resourceType "0", paged. */
public class SystemAnnouncementActivity extends ListViewPullActivity {

	static final int PageSize = 20;
	int mPageNo = 1;
	JSONArray mItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.system_announcement_title));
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
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(SystemAnnouncementActivity.this, R.layout.activity_text_details, null);
				JSONObject item = mItems.optJSONObject(position);
				((TextView) convertView.findViewById(R.id.tv_details_title)).setText(Utils.friendlyTime(SystemAnnouncementActivity.this, item.optLong("createDate")));
				((TextView) convertView.findViewById(R.id.tv_details_content)).setText(item.optString("content"));
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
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
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("resourceType", "0");
		params.put("pageNo", mPageNo);
		params.put("pageSize", PageSize);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageListAdminMsgs, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		mListView.complete();
		JSONObject answer = takeAnswer(result);
		if (answer == null) {
			// a failed load-more gives its page back, so the next one asks for it again
			if (mPageNo > 1)
				mPageNo--;
			return;
		}
		JSONArray page = answer.optJSONArray("items");
		// A missing items array counts as an empty page; the third argument to takePage is false
		// for page 1 and true after it.
		mItems = mListView.takePage(mItems, page == null ? new JSONArray() : page, mPageNo > 1, PageSize);
		mListAdapter.notifyDataSetChanged();
	}
}
