/*
 * Shows one identity request and, while it is still waiting, lets the user approve or refuse it.
 * onCreate picks between showing the buttons and showing the outcome. A button click sends the
 * answer with a blocking dialog, and taskFinished closes the dialog for every result. On success
 * it reports the server's message and finishes with RESULT_OK; on an Error it stays open so the
 * user can answer again.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * An identity request (message type 26) from MyMessageActivity: extras id, fromId, content and
 * verifyStatus (1 waiting, 2 approved, 3 refused). A waiting one can be approved or refused
 * through user/verifyPatriarch; the answer closes the screen with RESULT_OK.
 */
public class IdentifyRequestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify_request);
		setTitleText(R.string.identify_request_title);
		((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
		// A missing verifyStatus extra counts as 1, so the answer buttons are shown.
		int status = getIntent().getIntExtra("verifyStatus", 1);
		findViewById(R.id.group_buttons).setVisibility(status == 1 ? View.VISIBLE : View.GONE);
		// Statuses other than 2 and 3 leave tv_status as the layout has it.
		if (status == 2)
			((TextView) findViewById(R.id.tv_status)).setText(R.string.identify_request_agreed);
		else if (status == 3)
			((TextView) findViewById(R.id.tv_status)).setText(R.string.identify_request_refused);
	}

	public void onAnswerClick(View v) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		params.put("fromId", getIntent().getStringExtra("fromId"));
		// Only tv_agree sends 2. Any other view wired to this handler sends 3.
		params.put("verifyStatus", v.getId() == R.id.tv_agree ? 2 : 3);
		// The dialog is shown before the task starts and is removed in taskFinished, whatever the
		// result.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyPatriarch, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
		super.taskFinished(taskType, result, isHistory);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// A result that is neither an Error nor a JSONObject leaves the screen open with the
		// dialog already gone.
		if (taskType == TaskType.TaskOrMethod_UserVerifyPatriarch && result instanceof JSONObject) {
			Toast.makeText(this, ((JSONObject) result).optString("msg"), Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	}
}
