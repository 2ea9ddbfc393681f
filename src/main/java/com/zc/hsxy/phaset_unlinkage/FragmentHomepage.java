/*
 * Shows the paged home list. Pull-to-refresh and load-more both request
 * TaskOrMethod_HomepageGethomelist with pageNo and pageSize. taskFinished takes the result: a
 * refresh replaces the banner, campus service and item data, while a load-more appends its items
 * to mInfoItemList. It then pushes banners and services into the header and items into the list
 * adapter. mPageNo and mIsReadMore are shared between the listeners and the callback, so a failed
 * load-more must roll the page number back.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.layout.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHomepage extends BaseFragment {

	HomePageListAdapter mListAdapter;

	HomePageHeaderView mHeaderView;

	JSONObject mDataObj;
	JSONArray mBannerList;
	JSONArray mCampusServerList;
	JSONObject mCampusMore;
	JSONArray mInfoItemList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_unlinkage_homepage);
		initListView();
	}

	private void initListView() {
		mListView = (PullToRefreshListView) mMainLayout
				.findViewById(R.id.pullto_listview);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// A refresh always restarts at page 1, and mIsReadMore stays false, so the result
				// replaces the list.
				mPageNo = 1;

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("pageNo", mPageNo);
				params.put("pageSize", PageSize);
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_HomepageGethomelist, params,
						FragmentHomepage.this);
			}
		});
		mListView.setAdapter(mListAdapter = new HomePageListAdapter(mActivity));
		mHeaderView = new HomePageHeaderView(mActivity);
		// The header stays hidden until the first home-list result arrives.
		mHeaderView.setVisibility(View.GONE);
		mListView.addHeaderView(mHeaderView);

		mListView.setRemoreable(true);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				mPageNo++;
				mIsReadMore = true;// 加载更多

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("pageNo", mPageNo);
				params.put("pageSize", PageSize);

				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_HomepageGethomelist, params,
						FragmentHomepage.this);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mInfoItemList == null || mInfoItemList.length() == 0) {
					return;
				}
				// Subtracting 2 maps the list position onto mInfoItemList, so position 2 is item
				// 0; rows before that give a negative index and return no object.
				JSONObject object = mInfoItemList.optJSONObject(position - 2);
				if (object == null) {
					return;
				}

				if (object.has("pageView")) {
					try {
						// The view count is raised locally before opening, so the adapter can show
						// the new count when the list is redrawn on resume.
						object.put("pageView", object.optInt("pageView", 0) + 1);
					} catch (Exception e) {
					}
				}

				DataLoader.getInstance().openResource(
						mActivity,
						object.optInt("ownerResource", 0),
						object);
			}
		});

		// Load-more stays off until the first page shows whether more pages exist; the refresh is
		// started right after.
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
		// Only sets the refresh flag; no reload is started here.
		if (action.equalsIgnoreCase("LoginStateChange")) {// 登录状态变更
			this.mIsNeedRefresh = true;
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void taskFinished(TaskType taskType, Object data, boolean isHistory) {
		super.taskFinished(taskType, data, isHistory);

		if (mListView != null) {
			// The pull or load-more spinner is stopped for every result, errors included.
			mListView.complete();
		}
		removeDialogCustom();
		// A load-more that got no page gives its page back, so the next refresh replaces the list
		// and the next load-more asks for that page again.
		if (mIsReadMore && !(data instanceof JSONObject)) {
			mIsReadMore = false;
			mPageNo--;
		}
		// Exceptions, Errors and strings are shown as a toast and end handling, so the list keeps
		// its old data.
		if (data == null) {
			return;
		}
		try {
			if (data instanceof Exception) {
				Toast.makeText(mActivity, ((Exception) data).getMessage(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (data instanceof Error) {
				Toast.makeText(mActivity, ((Error) data).getMessage(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (data instanceof String) {
				Toast.makeText(mActivity, (String) data, Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		switch (taskType) {
		case TaskOrMethod_HomepageGethomelist:

			if (mHeaderView != null) {
				mHeaderView.setVisibility(View.VISIBLE);
			}

			if (!(data instanceof JSONObject)) {
				mListView.setRemoreable(false);
			} else {

				mDataObj = (JSONObject) data;// 获取主页所有数据
				JSONArray array = mDataObj.optJSONArray("items");
				// Load-more is enabled only when the page had at least 20 items, e.g. 20 items
				// enables it and 19 disables it.
				if (array != null && array.length() > 19) {
					mListView.setRemoreable(true);
				} else {
					mListView.setRemoreable(false);
				}
				if (!mIsReadMore) {

					// Each header section is replaced only when the response has its key, so a
					// missing "banner" keeps the previous banners.
					if (mDataObj.has("banner")) {
						mBannerList = mDataObj.optJSONArray("banner");
					}
					if (mDataObj.has("campusServer")) {
						mCampusServerList = mDataObj.optJSONArray("campusServer");
					}
					if (mDataObj.has("campusMore")) {
						mCampusMore = mDataObj.optJSONObject("campusMore");
					}
					mInfoItemList = array;//非加载更多数据
				} else {
					mIsReadMore = false;
					// mIsReadMore is cleared before the items are appended, so the next refresh
					// replaces the list instead of appending.
					mInfoItemList = DataLoader.getInstance().joinJSONArray(mInfoItemList,array);//加载更多数据
				}
			}

			// The header is refilled even when the result was not an object, using whatever data
			// was last kept.
			mHeaderView.setBannerList(mBannerList);
			mHeaderView.setServiceList(mCampusServerList, mCampusMore);
			if (mListAdapter != null) {
				mListAdapter.setData(mInfoItemList);
			}
			break;
		}
	}
}
