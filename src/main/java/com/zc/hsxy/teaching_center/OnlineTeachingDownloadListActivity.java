/*
 * Reuses the teaching video list for cached videos. The rows come from VideoCacheUtil instead of a
 * request, the header is left out, and a tap plays the video at once instead of offering the
 * action dialog.
 */
package com.zc.hsxy.teaching_center;

import android.os.Bundle;

import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.teaching_center.utils.VideoCacheUtil;

import org.json.JSONObject;

/** The videos kept by VideoCacheUtil; a row plays its video. */
public class OnlineTeachingDownloadListActivity extends OnlineTeachingListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.online_teaching_download_title);
		try {
			setList(VideoCacheUtil.getVideoCacheJsonArray(this));
		} catch (Exception e) {
			// nothing cached yet
		}
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	protected TaskType getListType() {
		return null;
	}

	@Override
	protected void onItemClick(JSONObject item) {
		onVideoAction(item, 0);
	}
}
