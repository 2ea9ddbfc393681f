/*
 * Lists surveys through the inherited list screen, which fetches whatever list type getListType
 * returns. Tapping a row opens SurveyTopicActivity with the row's "id" as an extra.
 */
package com.zc.hsxy.survey;

import android.content.Intent;
import android.os.Bundle;

import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.ResourceListActivity;
import com.zc.hsxy.SurveyTopicActivity;

import org.json.JSONObject;

/** The surveys (survey/home); a row opens the survey to answer. */
public class SurveyHomeActivity extends ResourceListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.survey_home_title);
	}

	@Override
	protected TaskType getListType() {
		return TaskType.TaskOrMethod_SurveyHome;
	}

	@Override
	protected void onItemClick(JSONObject item) {
		Intent intent = new Intent(this, SurveyTopicActivity.class);
		// optString gives an empty string, not null, when the row has no "id".
		intent.putExtra("id", item.optString("id"));
		startActivity(intent);
	}
}
