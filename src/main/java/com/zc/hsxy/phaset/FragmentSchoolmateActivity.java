/*
 * Shows a paged, pull-to-refresh list of alumni activities loaded through DataLoader. A refresh
 * asks for page 1 and replaces mDataList. A load-more raises mPageNo, sets mIsReadMore and appends
 * the returned items in taskFinished. A "LoginStateChange" broadcast only sets mIsNeedRefresh, and
 * the next onResume or setColumn call starts the refresh after a short delay.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校友活动列表
 */
public class FragmentSchoolmateActivity extends PageListViewPullFragment{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load-more stays off until a response holds at least 20 items.
		mListView.setRemoreable(false);
	}
	
	@Override
	public void getHeaderView() {
	}
	public void setColumn(JSONObject leaf){
		// Clearing the flag before posting stops a second call from queuing another refresh,
		// unless no response has been stored yet.
		if (mIsNeedRefresh || mDataObj == null) {
			mIsNeedRefresh = false;
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The runnable fires 300 ms later, so the list view is checked again.
					if (mListView != null) {
						mListView.startRefresh();
					}
				} 
			}, 300); // 延迟加载
		}
	}
	@Override
	public void getAdapter() {// 设置适配器
		mListAdapter = new ContentAdapter(){
			@Override
			public int getCount() {
				// mDataList is null until the first successful response, so the list shows no
				// rows.
				if (mDataList != null && mDataList.length() > 0) {
					return mDataList.length();
				}
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// New rows get a fixed 90 dp height, and recycled rows keep theirs.
					convertView = ViewGroup.inflate(mActivity, R.layout.itemcell_newphase_fragment_stumsg_activity, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, Utils
									.dipToPixels(mActivity, 90.0F)));
				}
				
				JSONObject item = mDataList.optJSONObject(position);
				if (item != null) {
					JSONArray logos = item.optJSONArray("logos");
					// A missing or empty logo array becomes one empty URL, so displayImage is
					// still called for this row.
					if (logos == null || logos.length() == 0) {
						logos = new JSONArray();
						
						logos.put("");
					}
					ImageLoader.getInstance().displayImage(logos.optString(0),(ImageView) convertView.findViewById(R.id.img),ImageLoaderConfigs.displayImageOptionsBg);
					((TextView) convertView.findViewById(R.id.tv_title)).setText(item.optString("name"));
					((TextView) convertView.findViewById(R.id.tv_address)).setText(item.optString("address"));
					((TextView) convertView.findViewById(R.id.tv_time)).setText(Utils.getAlmostTime(mActivity, item.optLong("startDate", 0)));
					// The tag shows only when activityStatus is 1. Otherwise it is set to GONE,
					// which also hides a tag left on a recycled row.
					if (item.has("activityStatus") && item.optInt("activityStatus", 0) == 1) {
						convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
						((TextView) convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
					} else {
						convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
					}
				}
				return convertView;
			}
		};
		mListView.setAdapter(mListAdapter);
	}
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position,
			long id) {// ListView点击事件处理
		if (mDataList == null || mDataList.length() == 0) {
			return;
		}
		// List positions are one ahead of mDataList, so position 1 opens item 0. Position 0 gives
		// null and returns.
		JSONObject item = mDataList.optJSONObject(position - 1);// 点击位置自减1
		if (item == null) return;
		DataLoader.getInstance().openResource(mActivity, item.optInt("ownerResource", 0), item);
		
	}
	@Override
	public void OnRefreshListener() {// 下拉刷新
		// mIsReadMore is left unset here, so taskFinished replaces the list.
		mPageNo = 1;
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_StumessageGetActivityList,
				DataLoader.getInstance().getStumessageParams(mPageNo),
				FragmentSchoolmateActivity.this);
	}
	@Override
	public void OnReMoreListener() {// 上拉加载更多
		// The page is raised before the request, so page 2 becomes a request for page 3.
		// taskFinished lowers it again if no JSON result comes back.
		mPageNo ++;
		mIsReadMore = true;
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_StumessageGetActivityList,
				DataLoader.getInstance().getStumessageParams(mPageNo),
				FragmentSchoolmateActivity.this);
	}

	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
		if (action.equalsIgnoreCase("LoginStateChange")) {// 登录状态变化
			mIsNeedRefresh = true;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// The flag is cleared only once the list view exists, so a resume before that keeps the
		// refresh pending.
		if (mIsNeedRefresh) {
			if (mListView != null) {
				mIsNeedRefresh = false;
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mListView.startRefresh();
					}
				}, 200);
			}
		} else {
			if (mListView != null) {
				// With nothing to reload, any running refresh indicator is stopped.
				mListView.complete();
			}
		}
	}
	
	@Override
	public void taskFinished(TaskType taskType, final Object result,
			boolean isHistory) {
		super.taskFinished(taskType, result, isHistory);
		if (mListView != null){
			// The indicator stops for every result, errors included.
			mListView.complete();
		}
		removeDialogCustom();
		// A load-more that got no page gives its page back, so the next refresh replaces the list
		// and the next load-more asks for that page again.
		if (mIsReadMore && !(result instanceof JSONObject)) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (result == null) {// 无返回结果
			return;
		}
		if (result instanceof Exception) {
			Toast.makeText(mActivity, ((Exception)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Error results of any kind show a toast and leave the current list as it is.
		if (result instanceof String) {// 一般以字符形式返回错误描述信息
			Toast.makeText(mActivity, (String)result, Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (taskType) {
		case TaskOrMethod_StumessageGetActivityList:{//获取校友活动
			if ( result instanceof JSONObject) {
				JSONObject resultdata = (JSONObject) result;
				mDataObj = resultdata;
				if (mDataObj.has("items")) {// 是否有数据
					JSONArray arr = resultdata.optJSONArray("items");
					// With pages of 20, for example, 20 items turn load-more on and 12 turn it
					// off.
					if (arr != null && arr.length() > 19) {// 是否有下一页
						mListView.setRemoreable(true);
					} else {
						mListView.setRemoreable(false);
					}
					// Emoji are replaced on the new page only, before it is joined onto items that
					// were already converted.
					EmojiUtils.replaceEmoji(arr);
					if (mIsReadMore) {// 更多
						mIsReadMore = false;
						mDataList = DataLoader.getInstance().joinJSONArray(mDataList, arr);
					} else {
						mDataList = arr;
					}
				} else {
					mListView.setRemoreable(false);
				}
			} else {
				mListView.setRemoreable(false);
			}
			// The adapter is notified after every JSON result, even when items was missing.
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
			break;
		}
		default: break;
		}
	}
}
