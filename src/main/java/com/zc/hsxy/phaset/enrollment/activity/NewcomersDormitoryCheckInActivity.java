/*
 * Shows the state of the dormitory move-in step and one action button. loadStatus asks for the
 * step by the "id" and "code" extras, and onResult draws the answer. It shows the bed, or the
 * server's "explain" text when there is no bed. The button is chosen in a fixed order: a disabled
 * "key taken" button, a launcher for the bed-select screen, or a take-key request. Taking the key,
 * or coming back from the select screen, reloads the status so the button follows the new state.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.newcomers.NewcomersFormActivity;

import org.json.JSONObject;

/**
 * Moving into the dormitory (step "code"): the chosen bed, choosing one first (the bed step
 * "ssxzcode" in NewcomersDormitorySelectActivity), and taking the key once the step is open.
 */
public class NewcomersDormitoryCheckInActivity extends NewcomersFormActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadStatus();
	}

	/**
	 * With an "id" extra both id and code are sent; without one, only the code is sent. This is
	 * called on create, after a key is taken and on every return from the select screen.
	 */
	private void loadStatus() {
		String id = getIntent().getStringExtra("id");
		String code = getIntent().getStringExtra("code");
		load(TaskType.TaskOrMethod_ApiGetEnrol, id != null ? DataLoader.getInstance().getEnrolGetEnrolParams(id, code)
				: DataLoader.getInstance().getEnrolGetEnrolParamsCode(code));
	}

	@Override
	protected void onResult(TaskType type, JSONObject result) {
		// The take-key answer is not a status item. The code sets RESULT_OK so the caller can tell
		// something changed, then reloads so the button is redrawn.
		if (type == TaskType.TaskOrMethod_EnrolTakeRoomKey) {
			setResult(RESULT_OK);
			loadStatus();
			return;
		}
		JSONObject item = result.optJSONObject("item");
		if (item == null)
			return;
		// The bed is only built when "floor" is non-empty. For example, floor "3", room "205" and
		// ch "2" give "3-205-2". An empty floor gives "", which routes the text to "explain".
		String bed = item.optString("floor").length() == 0 ? "" : item.optString("floor") + "-" + item.optString("room") + "-" + item.optString("ch");
		setInfo(bed.length() == 0 ? item.optString("explain") : getString(R.string.enrol_dormitory_check_in_info2) + bed);
		// A completeStatus of 1 wins over both other branches. If no branch matches, showButton is
		// not called, so a button from an earlier pass stays as it was.
		if (item.optInt("completeStatus") == 1) {
			showButton(R.string.enrol_dormitory_key_taken, null);
		} else if (bed.length() == 0 && getIntent().getStringExtra("ssxzcode") != null) {
			showButton(R.string.enrol_dormitory_check_in_title, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewcomersDormitoryCheckInActivity.this, NewcomersDormitorySelectActivity.class);
					intent.putExtra("title", getString(R.string.enrol_dormitory_check_in_title));
					intent.putExtra("code", getIntent().getStringExtra("ssxzcode"));
					intent.putExtra("id", getIntent().getStringExtra("ssxzcodeId"));
					// Request code 1; onActivityResult reloads whatever the request and result
					// codes are.
					startActivityForResult(intent, 1);
				}
			});
		} else if (bed.length() > 0 && getIntent().getBooleanExtra("isOpen", false)) {
			showButton(R.string.enrol_dormitory_key_take, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					load(TaskType.TaskOrMethod_EnrolTakeRoomKey, DataLoader.getInstance().getEnrolGetEnrolParams(
							getIntent().getStringExtra("id"), getIntent().getStringExtra("code")));
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This reloads even when the select screen was cancelled.
		loadStatus();
	}
}
