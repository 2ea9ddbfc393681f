/*
 * Shows a paged list of communities in a pull list with load-more turned off. A refresh sends
 * pageTask with getStumessageParams for the page. taskFinished stores the reply and merges its
 * items into mDataList through mListView.takePage. setColumn and onResume start a refresh when a
 * login change was seen or nothing has loaded yet. pageTask, digestOf, countOf and rowTarget are
 * protected, so a subclass can change the task, the row texts and the click target.
 */
package com.zc.hsxy.phaset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.zc.hsxy.CommunityActivitiesListActivity;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The schoolmate community column (ColumnCode_community): the communities from
 * stumessage/getCommunityList, 20 a page; a row opens the community's activities, surveys and
 * votes.
 */
public class FragmentSchoolmateCommunity extends PageListViewPullFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only pull-to-refresh is offered to the user here.
		mListView.setRemoreable(false);
	}

	public void setColumn(JSONObject column) {
		// Refreshes when a login change was flagged or no reply has been stored yet. Clearing the
		// flag first keeps onResume from refreshing a second time.
		if (mIsNeedRefresh || mDataObj == null) {
			mIsNeedRefresh = false;
			// The refresh runs 300 ms later, and only if mListView is still set.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mListView != null)
						mListView.startRefresh();
				}
			}, 300);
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
				return mDataList == null ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = ViewGroup.inflate(mActivity, R.layout.itemcell_schoolmate_community, null);
					// Inflating with a null parent leaves no layout params, so full width and
					// wrapped height are set here.
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
				}
				JSONObject item = mDataList.optJSONObject(position);
				if (item != null) {
					ImageLoader.getInstance().displayImage(item.optString("image"),
							(ImageView) convertView.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptionsBg);
					((TextView) convertView.findViewById(R.id.tv_title)).setText(item.optString("name"));
					((TextView) convertView.findViewById(R.id.tv_digest)).setText(digestOf(item));
					((TextView) convertView.findViewById(R.id.tv_num)).setText(countOf(item));
				}
				return convertView;
			}
		};
	}

	/** The task that loads a page of the rows (stumessage/getCommunityList here). */
	protected TaskType pageTask() {
		return TaskType.TaskOrMethod_StumessageGetCommunityList;
	}

	protected String digestOf(JSONObject item) {
		return item.optString("description");
	}

	protected String countOf(JSONObject item) {
		// The member count defaults to 0 when memberNumber is missing.
		return getResources().getString(R.string.community_members, item.optString("memberNumber", "0"));
	}

	/** The screen a row opens with the row's "id". */
	protected Class<?> rowTarget() {
		return CommunityActivitiesListActivity.class;
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (mDataList == null)
			return;
		// Position 1 is the first community, one after the list header.
		JSONObject item = mDataList.optJSONObject(position - 1);
		if (item == null)
			return;
		Intent intent = new Intent(mActivity, rowTarget());
		// The id is passed on as text, whatever type the server sent.
		intent.putExtra("id", item.optString("id"));
		startActivity(intent);
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		// Resetting the flag makes taskFinished handle the reply as a first page.
		mIsReadMore = false;
		DataLoader.getInstance().startTaskForResult(pageTask(), DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	public void OnReMoreListener() {
		mPageNo++;
		mIsReadMore = true;
		DataLoader.getInstance().startTaskForResult(pageTask(), DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
		// The match ignores case, and the reload waits for setColumn or onResume.
		if ("LoginStateChange".equalsIgnoreCase(action))
			mIsNeedRefresh = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mIsNeedRefresh && mListView != null) {
			mIsNeedRefresh = false;
			mListView.startRefresh();
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
		super.taskFinished(taskType, result, isHistory);
		if (mListView != null)
			mListView.complete();
		// A null result or a detached fragment ends here without touching mPageNo or mIsReadMore.
		if (result == null || mActivity == null)
			return;
		if (result instanceof Error) {
			// A failed load-more gives its page back, so the next one asks for it again.
			if (mIsReadMore)
				mPageNo--;
			mIsReadMore = false;
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Other tasks and non-JSON replies leave the list as it is.
		if (taskType != pageTask() || !(result instanceof JSONObject))
			return;
		// Storing the reply also tells setColumn that data has loaded.
		mDataObj = (JSONObject) result;
		JSONArray items = mDataObj.optJSONArray("items");
		mDataList = mListView.takePage(mDataList, items, mIsReadMore, PageSize);
		mIsReadMore = false;
		if (mListAdapter != null)
			mListAdapter.notifyDataSetChanged();
	}
}
