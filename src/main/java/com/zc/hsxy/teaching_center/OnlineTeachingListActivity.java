/*
 * Lists teaching videos through the inherited list screen, with a header that leads to the search
 * and to the cached videos. Tapping a row offers play, like and cache in a dialog, and the chosen
 * index goes to onVideoAction; subclasses also call that method directly. A like is a request
 * whose answer is matched back to the row held in mLiking, and that row's likes and isLike are
 * then overwritten in place.
 */
package com.zc.hsxy.teaching_center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.IjkFullscreenActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.ResourceListActivity;
import com.zc.hsxy.teaching_center.utils.VideoCacheUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The teaching videos (onlineTeach/onlineTechList). A video can be played, liked (changeLikes)
 * or kept in the cached list (VideoCacheUtil); the header leads to the search and the cache.
 */
public class OnlineTeachingListActivity extends ResourceListActivity {
	/**
	 * The row of the last like sent; its answer updates whichever row is held here when the answer
	 * arrives.
	 */
	JSONObject mLiking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.online_teaching_title);
	}

	@Override
	public void getHeaderView() {
		View header = View.inflate(this, R.layout.header_online_teaching, null);
		header.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OnlineTeachingListActivity.this, OnlineTeachingSearchActivity.class));
			}
		});
		header.findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OnlineTeachingListActivity.this, OnlineTeachingDownloadListActivity.class));
			}
		});
		mListView.addHeaderView(header);
	}

	@Override
	protected TaskType getListType() {
		return TaskType.TaskOrMethod_OnlineTechList;
	}

	@Override
	protected void onItemClick(final JSONObject item) {
		// The item order must match onVideoAction's indices: 0 play, 1 like (the label shows the
		// current count), 2 cache.
		String[] actions = { getString(R.string.online_teaching_play), getString(R.string.online_teaching_like, item.optInt("likes")),
				getString(R.string.online_teaching_cache) };
		new AlertDialog.Builder(this).setTitle(item.optString("name")).setItems(actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onVideoAction(item, which);
			}
		}).show();
	}

	/** 0 play, 1 like or unlike, 2 cache. */
	protected void onVideoAction(JSONObject item, int action) {
		if (action == 0) {
			IjkFullscreenActivity.StartAct(this, item.optString("url"));
		} else if (action == 1) {
			mLiking = item;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", item.optString("id"));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OnlineTeach_ChangeLikes, params, this);
		} else {
			try {
				VideoCacheUtil.saveVideoCacheJsonArray(this, item);
				toast(getString(R.string.online_teaching_cached));
			} catch (Exception e) {
				toast(e.getMessage());
			}
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		// Only the like answer is handled here, and the row object that was passed to onItemClick
		// is changed in place.
		if (type == TaskType.TaskOrMethod_OnlineTeach_ChangeLikes && result instanceof JSONObject && mLiking != null) {
			JSONObject item = ((JSONObject) result).optJSONObject("item");
			try {
				mLiking.put("likes", item.optInt("likes")).put("isLike", item.optBoolean("isLike"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
