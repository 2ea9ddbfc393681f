/*
 * Shows one common service, chosen by the intent extra "id", inside the newcomer form screen it
 * extends. onCreate asks for the service, and onResult fills the title, the HTML text and the
 * bottom button. The submit request carries a map built the same way, so both requests name the
 * same service.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.model.TaskType;
import com.zc.hsxy.phaset.newcomers.NewcomersFormActivity;

import org.json.JSONObject;

import java.util.HashMap;

/** A common service by id (common/getCommonServer): its text, and applying for it (submitCommonServer). */
public class CommonServiceActivity extends NewcomersFormActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.enrol_common_service_title);
		load(TaskType.TaskOrMethod_CommonServerInfo, params());
	}

	/**
	 * Builds a fresh map on each call, so the load and the submit never share one map object.
	 */
	private HashMap<String, Object> params() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		return params;
	}

	@Override
	protected void onResult(TaskType type, JSONObject result) {
		// A result without an "item" object leaves the screen as it was.
		JSONObject item = result.optJSONObject("item");
		if (item == null)
			return;
		setTitleText(item.optString("name"));
		setInfo(Html.fromHtml(item.optString("content")));
		// An already applied service gets the saved label and a null listener instead of the
		// submit action.
		if (item.optBoolean("applied"))
			showButton(R.string.enrol_saved, null);
		else
			showButton(R.string.enrol_submit, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					load(TaskType.TaskOrMethod_CommonServerSubmit, params());
				}
			});
	}
}
