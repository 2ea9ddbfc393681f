/*
 * Shows a paged list of one community's activities, survey topics and vote topics, fetched by a
 * server task keyed by the "id" extra of the launching intent. Pull-to-refresh and load-more both
 * start the same task, and taskFinished either replaces or appends the returned items in mListArr,
 * which the adapter and the click handler read by position. A handler registered with EventManager
 * sets favoriteStatus "6" on the item whose id arrives with an event of what 10 or 15, and
 * onDestroy removes that handler. Clicks route by item flags to survey, vote or detail screens,
 * and the first two require login.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.UmengStatHandler;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区活动列表
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class CommunityActivitiesListActivity extends ListViewPullActivity {
	// Page sent to the server: reset to 1 on refresh, raised by load-more, and lowered again when
	// a load-more fails.
	private int mPageNo = 1;
	// True from a load-more request until its result, so that taskFinished appends instead of
	// replacing; it is cleared on success and on failure.
	private boolean mIsReadMore = false;
	// Null until the first successful load; getView, getItemViewType and the click handler all
	// index into it.
	private JSONArray mListArr; // 列表
	// Kept so that onDestroy removes the same instance it registered.
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.activitylist_title);
		mListView.setBackgroundColor(Color.TRANSPARENT);

		// onCreate makes no request itself, so the first page depends on this refresh start.
		mListView.startRefresh();

		/** 消息通知 */
		EventManager.getInstance().setHandlerListenner(
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// msg.obj is read as an Object[] whose first element is the item id as a
						// String; any other shape throws inside the try and is skipped.
						case 10:
						case 15:
							if (mListArr != null && mListArr.length() != 0) {
								for (int i = 0; i < mListArr.length(); i++) {
									JSONObject jobj = mListArr.optJSONObject(i);
									try {
										// The id match ignores case, and only the first matching
										// item is changed.
										if (jobj
												.optString("id")
												.equalsIgnoreCase(
														(String) ((Object[]) msg.obj)[0])) {
											jobj.put("favoriteStatus", "6");
											break;
										}
									} catch (Exception e) {
									}
								}
								// Redraws the rows; a survey item with status "6" then opens the
								// result screen when clicked.
								if (mListAdapter != null) {
									mListAdapter.notifyDataSetChanged();
								}
							}
							break;
						}
					}
				});
	}

	/**
	 * 数据显示适配器
	 */
	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolderActivity holderActivity = null;
				ViewHolderSurveyTopic holderSurveyTopic = null;
				int type = getItemViewType(position);
				// New rows are inflated per type and keep their holder as a tag, and recycled rows
				// take the holder back from it. This works because getViewTypeCount and
				// getItemViewType keep the two layouts apart.
				if (convertView == null) {
					switch (type) {
					case 0:
						convertView = View
								.inflate(
										CommunityActivitiesListActivity.this,
										R.layout.listcell_activities,
										null);
						// The row is inflated without a parent, so full-width layout params are
						// set by hand.
						AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT);
						convertView.setLayoutParams(lp);
						holderActivity = new ViewHolderActivity();
						holderActivity.converView = convertView;
						holderActivity.converView.setTag(holderActivity);
						break;
					case 1:
						convertView = LayoutInflater
								.from(
										CommunityActivitiesListActivity.this)
								.inflate(
										R.layout.listcell_surveytopic,
										null);
						holderSurveyTopic = new ViewHolderSurveyTopic();
						holderSurveyTopic.converView = convertView;
						holderSurveyTopic.converView
								.setTag(holderSurveyTopic);
						break;
					}
				} else {
					switch (type) {
					case 0:
						holderActivity = (ViewHolderActivity) convertView
								.getTag();
						break;
					case 1:
						holderSurveyTopic = (ViewHolderSurveyTopic) convertView
								.getTag();
						break;
					}
				}
				// This is the adapter position, and it has no offset, unlike the click handler.
				JSONObject jobj = mListArr.optJSONObject(position);
				if (jobj != null) {
					switch (type) {
					case 0:
						((TextView) holderActivity.converView
								.findViewById(R.id.textview_title)).setText(jobj
								.optString("name"));
						((TextView) holderActivity.converView
								.findViewById(R.id.tv_address)).setText(jobj
								.optString("address"));
						((TextView) holderActivity.converView
								.findViewById(R.id.tv_time))
								.setText(Utils
										.getTimeQuantum(
												CommunityActivitiesListActivity.this,
												jobj.optLong("startTime", 0),
												jobj.optLong("endTime", 0)));
						((TextView) holderActivity.converView
								.findViewById(R.id.textview_date)).setText(Utils
								.getAlmostTimeDay(
										CommunityActivitiesListActivity.this,
										jobj.optLong("createDate")));
						// Fills the format string with applicants and then maxNumber, each
						// defaulting to "0"; a missing maxNumber gives "0" in the second slot.
						String countStr = String
								.format(
										getResources()
												.getString(
														R.string.activitylist_personcount),
										jobj.optString("applicants", "0"), jobj
												.optString("maxNumber", "0"));
						((TextView) holderActivity.converView
								.findViewById(R.id.textview_personcount))
								.setText(Utils.getActivityNum(countStr,
										jobj.optString("applicants", "0")));

						// A missing startStatus counts as 0. Statuses 0 and 1 share the red style
						// and 2 and 8 share the grey one; any other value leaves a recycled row's
						// old status label as it was.
						switch (jobj.optInt("startStatus", 0)) {
						case 0:
							holderActivity.converView.findViewById(
									R.id.textview_statu)
									.setBackgroundResource(
											R.drawable.bg_activity_statu_going);
							((TextView) holderActivity.converView
									.findViewById(R.id.textview_statu))
									.setTextColor(Color.argb(255, 233, 78, 81));
							((TextView) holderActivity.converView
									.findViewById(R.id.textview_statu))
									.setText(getResources().getString(
											R.string.activitylist_unstart));
							break;
						case 1:
							holderActivity.converView.findViewById(
									R.id.textview_statu)
									.setBackgroundResource(
											R.drawable.bg_activity_statu_going);
							((TextView) holderActivity.converView
									.findViewById(R.id.textview_statu))
									.setTextColor(Color.argb(255, 233, 78, 81));
							((TextView) holderActivity.converView
									.findViewById(R.id.textview_statu))
									.setText(getResources().getString(
											R.string.activitylist_going));
							break;
						case 8:
							holderActivity.converView.findViewById(
									R.id.textview_statu)
									.setBackgroundResource(
											R.drawable.bg_activity_statu_finish);
							((TextView) holderActivity.converView
									.findViewById(R.id.textview_statu))
									.setTextColor(Color.argb(255, 190, 190,
											190));
							((TextView) holderActivity.converView
									.findViewById(R.id.textview_statu))
									.setText(getResources().getString(
											R.string.activitylist_aborted));
							break;
						case 2:
							holderActivity.converView.findViewById(
									R.id.textview_statu)
									.setBackgroundResource(
											R.drawable.bg_activity_statu_finish);
							((TextView) holderActivity.converView
									.findViewById(R.id.textview_statu))
									.setTextColor(Color.argb(255, 190, 190,
											190));
							((TextView) holderActivity.converView
									.findViewById(R.id.textview_statu))
									.setText(getResources().getString(
											R.string.activitylist_finish));
							break;
						}
						break;
					// Survey and vote rows show only the description.
					case 1:
						((TextView) holderSurveyTopic.converView
								.findViewById(R.id.textview)).setText(jobj
								.optString("description"));
						break;
					}
				}
				return convertView;
			}

			@Override
			public int getViewTypeCount() {
				// Type 0 is an activity row and type 1 is a survey or vote row.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// The survey flag is checked before the vote flag, and either one being true gives
				// 1; for example {"isVoteTopic":true} gives 1, while an item with neither flag
				// gives 0.
				JSONObject jobj = mListArr.optJSONObject(position);
				if (mListArr != null && jobj.has("isSurveyTopic")
						&& jobj.optBoolean("isSurveyTopic")) {
					return 1;
				} else if (mListArr != null && jobj.has("isVoteTopic")
						&& jobj.optBoolean("isVoteTopic")) {
					return 1;
				}
				return 0;
			}

			@Override
			public int getCount() {
				// An empty or not yet loaded list shows no rows.
				return mListArr != null && mListArr.length() > 0 ? mListArr
						.length() : 0;
			}
		};
	}

	// No header view is added to this list.
	@Override
	public void getHeaderView() {
	}

	/**
	 * 子项点击事件
	 */
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		// Click positions are one ahead of adapter positions, so position 1 is the first item;
		// position 0 gives optJSONObject(-1), which is null and ignored.
		JSONObject jobj = mListArr.optJSONObject(position - 1);
		if (jobj != null) {
			if (jobj.has("isSurveyTopic")
					&& jobj.optBoolean("isSurveyTopic")) {
				if (!DataLoader.getInstance().isLogin()) {
					UIHelper.presentLoginActivity(this);
					return;
				}

				// 跳转至问卷
				Intent intent;
				// Status "6", which the event handler also sets, opens the result screen instead
				// of the questionnaire.
				if (jobj.has("favoriteStatus")
						&& jobj.optString("favoriteStatus")
								.equalsIgnoreCase("6")) {
					intent = new Intent(this, SurveyTopicResultActivity.class);
				} else {
					intent = new Intent(this, SurveyTopicActivity.class);
				}
				intent.putExtra("id", jobj.optString("id"));
				// Survey and vote screens both receive resouceType 3 along with the item id.
				intent.putExtra("resouceType", 3);
				startActivity(intent);
				// 添加点击统计
				UmengStatHandler.getInstance().statEventVisit(this,
						"Survey_", jobj.optString("id"));
			} else if (jobj.has("isVoteTopic")
					&& jobj.optBoolean("isVoteTopic")) {
				if (!DataLoader.getInstance().isLogin()) {
					UIHelper.presentLoginActivity(this);
					return;
				}
				// 跳转至投票页面
				Intent intent = new Intent(this, VoteActivity.class);
				// The vote screen gets favoriteStatus as an int defaulting to 0, while the survey
				// branch compares it as a string.
				intent.putExtra("favoriteStatus",
						jobj.optInt("favoriteStatus", 0));
				intent.putExtra("id", jobj.optString("id"));
				intent.putExtra("resouceType", 3);
				startActivity(intent);
			} else {
				// Plain activities open their details without a login check.
				Intent intent = new Intent(this, ActivityDetailsActivity.class);
				intent.putExtra("id", jobj.optString("id"));
				startActivity(intent);
			}
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void OnRefreshListener() {
		// A refresh always asks for page 1; it does not touch mIsReadMore, so its result replaces
		// the list unless a load-more is still flagged.
		mPageNo = 1;
		// 启动活动列表信息获取任务，获取活动列表信息
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Both request methods send the same four parameters: community id, page, page size 20 and
		// an empty name.
		params.put("communityId", getIntent().getStringExtra("id"));
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
		params.put("name", "");
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_ActivityListActivities, params, this);
	}

	/**
	 * 上滑加载更多
	 */
	@Override
	public void OnRemoreListener() {
		// The page is raised before the request, and taskFinished rolls it back if the request
		// fails.
		mPageNo++;
		mIsReadMore = true;
		// 启动活动列表信息获取任务，获取活动列表信息
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("communityId", getIntent().getStringExtra("id"));
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
		params.put("name", "");
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_ActivityListActivities, params, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the EventManager would keep delivering events to a destroyed activity.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}

	// The holders keep only the row root, so every bind looks up its text views with findViewById.
	class ViewHolderActivity {
		private View converView;
	}

	class ViewHolderSurveyTopic {
		private View converView;
	}

	/**
	 * 获得数据完成回调方法
	 */
	@Override
	public void taskFinished(TaskType taskType, Object result,
			boolean isDataFromCache) {
		super.taskFinished(taskType, result, isDataFromCache);
		if (mListView != null) {
			// Ends the pull or load indicator whatever the result.
			mListView.complete();
		}

		// A failed load-more gives its page back: the next pull replaces the list, and the next
		// load-more asks for the same page again.
		if ((result == null || result instanceof Error) && mIsReadMore) {
			mIsReadMore = false;
			mPageNo--;
		}

		// A null result leaves the list and the load-more state as they were.
		if (result == null) {
			return;
		}

		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
		case TaskOrMethod_ActivityListActivities: { // 是否加载更多
			if (result instanceof JSONObject) {
				JSONObject jobj = (JSONObject) result;
				if (jobj.has("items")) {
					JSONArray arr = jobj.optJSONArray("items");
					// Load-more stays enabled only while a page brings more than 10 items,
					// although 20 are requested; 15 items keep it on and 10 turn it off.
					if (arr != null && arr.length() > 10) {
						mListView.setRemoreable(true);
					} else {
						mListView.setRemoreable(false);
					}
					// 是否上滑加载更多
					if (mIsReadMore) {
						mIsReadMore = false;
						// Appends the new page after the items already shown.
						mListArr = DataLoader.getInstance()
								.joinJSONArray(mListArr, arr);
					} else {
						mListArr = arr;
					}
				} else {
					// A response without "items" turns load-more off and keeps the current list.
					mListView.setRemoreable(false);
				}
			} else {
				mListView.setRemoreable(false);
			}
			// Redraws after every response to this task, whether it replaced, appended or kept the
			// list.
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
			break;
		}
	}
}
