package com.zc.hsxy;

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
import com.zc.hsxy.phaset.PageListViewPullFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The schoolmate plate column (ColumnCode_plate): the hobby groups from hobbygroup/listHobbyGroups,
 * 20 a page; a row opens the group's posts in HobbyGroupListActivity.
 */
public class MyClassmateHobbyGroupFragment extends PageListViewPullFragment {

	int mPageNo = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView.setRemoreable(false);
	}

	public void setColumn(JSONObject column) {
		if (mIsNeedRefresh || mDataObj == null) {
			mIsNeedRefresh = false;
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
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
				}
				JSONObject item = mDataList.optJSONObject(position);
				if (item != null) {
					ImageLoader.getInstance().displayImage(item.optString("image"),
							(ImageView) convertView.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptionsBg);
					((TextView) convertView.findViewById(R.id.tv_title)).setText(item.optString("name"));
					((TextView) convertView.findViewById(R.id.tv_digest)).setText(item.optString("intro"));
					((TextView) convertView.findViewById(R.id.tv_num)).setText(
							getResources().getString(R.string.hobbygroup_count, item.optString("applicants", "0")));
				}
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (mDataList == null)
			return;
		JSONObject item = mDataList.optJSONObject(position - 1);
		if (item == null)
			return;
		Intent intent = new Intent(mActivity, HobbyGroupListActivity.class);
		intent.putExtra("id", item.optString("id"));
		startActivity(intent);
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		mIsReadMore = false;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListHobbyGroups,
				pageParams(), this);
	}

	@Override
	public void OnReMoreListener() {
		mPageNo++;
		mIsReadMore = true;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListHobbyGroups,
				pageParams(), this);
	}

	HashMap<String, Object> pageParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
		return params;
	}

	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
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
	public void taskFinished(TaskType taskType, Object result, boolean flag) {
		super.taskFinished(taskType, result, flag);
		if (mListView != null)
			mListView.complete();
		if (result == null || mActivity == null)
			return;
		if (result instanceof Error) {
			mIsReadMore = false;
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType != TaskType.TaskOrMethod_HobbygroupListHobbyGroups || !(result instanceof JSONObject))
			return;
		mDataObj = (JSONObject) result;
		JSONArray items = mDataObj.optJSONArray("items");
		mListView.setRemoreable(items != null && items.length() > 19);
		if (mIsReadMore) {
			mIsReadMore = false;
			mDataList = DataLoader.getInstance().joinJSONArray(mDataList, items);
		} else {
			mDataList = items;
		}
		if (mListAdapter != null)
			mListAdapter.notifyDataSetChanged();
	}
}
