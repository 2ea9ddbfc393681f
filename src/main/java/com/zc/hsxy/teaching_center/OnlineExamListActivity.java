/*
 * Lists online exams through the inherited list screen and labels each submitted row with its
 * score. A tapped row opens OnlineExamActivity with request code 1. On return the list refreshes
 * whatever the result, so a new score shows.
 */
package com.zc.hsxy.teaching_center;

import android.content.Intent;
import android.os.Bundle;

import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.ResourceListActivity;

import org.json.JSONObject;

/** The online exams (onlineExam/OnlineExamList) with the score of those submitted. */
public class OnlineExamListActivity extends ResourceListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.online_exam_title);
	}

	@Override
	protected TaskType getListType() {
		return TaskType.TaskOrMethod_Teachingcenter_OnlineExamList;
	}

	@Override
	protected String getRowStatus(JSONObject item) {
		// For example, a row with isSubmit true and score "85" shows the score string filled with
		// 85; an unsubmitted row shows nothing.
		return item.optBoolean("isSubmit") ? getString(R.string.online_exam_score, item.optString("score")) : "";
	}

	@Override
	protected void onItemClick(JSONObject item) {
		Intent intent = new Intent(this, OnlineExamActivity.class);
		intent.putExtra("id", item.optString("id"));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mListView.startRefresh();
	}
}
