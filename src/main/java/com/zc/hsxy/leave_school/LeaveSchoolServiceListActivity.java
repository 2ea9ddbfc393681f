/*
 * Lists the services of one module through ResourceListActivity. It supplies the task, the module
 * id parameter and a row click that opens the service's page in WebViewActivity.
 */
package com.zc.hsxy.leave_school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.model.TaskType;
import com.zc.hsxy.ResourceListActivity;
import com.zc.hsxy.WebViewActivity;

import org.json.JSONObject;

import java.util.HashMap;

/** The services of a leave-school module (procedures/leaveSchool, extra "id"); a row opens its page. */
public class LeaveSchoolServiceListActivity extends ResourceListActivity {

	/**
	 * Callers use this to pass the title and the module id that the list needs.
	 */
	public static void startActivity(Activity activity, String name, long id) {
		Intent intent = new Intent(activity, LeaveSchoolServiceListActivity.class);
		intent.putExtra("title", name);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getIntent().getStringExtra("title"));
	}

	@Override
	protected TaskType getListType() {
		return TaskType.TaskOrMethod_LeaveSchoolActivity;
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		// When no id extra was given, -1 is sent.
		params.put("id", getIntent().getLongExtra("id", -1));
	}

	@Override
	protected String getRowStatus(JSONObject item) {
		// Rows show no status text.
		return "";
	}

	@Override
	protected void onItemClick(JSONObject item) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", item.optString("name"));
		// WebViewActivity gets the service name as its title and the service id as leaveSchoolId.
		intent.putExtra("leaveSchoolId", item.optLong("id"));
		startActivity(intent);
	}
}
