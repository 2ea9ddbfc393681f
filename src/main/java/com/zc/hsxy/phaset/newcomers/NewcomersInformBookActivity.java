package com.zc.hsxy.phaset.newcomers;

import android.os.Bundle;
import android.text.Html;

import com.model.DataLoader;
import com.model.TaskType;

import org.json.JSONObject;

/**
 * An enrolment page of the school (type 2 guide, 3 steps, 4 map, 5 instructions): its title and
 * text from schoolInfo/getSchoolInfo.
 */
public class NewcomersInformBookActivity extends NewcomersFormActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load(TaskType.TaskOrMethod_GetNewcomersInform, DataLoader.getInstance().getInformBook(getIntent().getIntExtra("type", 1)));
	}

	@Override
	protected void onResult(TaskType type, JSONObject result) {
		JSONObject item = result.optJSONObject("itme");
		if (item == null)
			return;
		setTitleText(item.optString("name"));
		setInfo(Html.fromHtml(item.optString("info")));
	}
}
