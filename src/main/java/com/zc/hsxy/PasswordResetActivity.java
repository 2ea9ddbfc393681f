/*
 * Takes the new password twice, checks it, and sends it to user/resetPwd together with the "key"
 * and "code" extras given by the earlier reset step. On success this screen finishes. The code
 * screen and the find screen also finish, through PlatformApp's list of kept screens.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.TaskType;
import com.util.Utils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Last step of password reset: the new password twice, sent with the "key" and SMS "code" of
 * PasswordAuthCodeActivity to user/resetPwd. Success closes the whole reset flow.
 */
public class PasswordResetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_reset);
		setTitleText(R.string.passwordreset_title);
	}

	public void onSubmitClick(View v) {
		String password = ((EditText) findViewById(R.id.edt_password)).getText().toString();
		// A valid password has 6 to 14 characters and no space. For example, "abc 12345" fails on
		// the space and "abc12" fails on its length of 5.
		if (Utils.isTextEmpty(password) || password.length() < 6 || password.length() > 14 || password.contains(" ")) {
			Toast.makeText(this, R.string.registerpage_password_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		// The second field only has to be non-empty here. The equality check below catches a
		// mismatch, and each of the three failures shows its own message.
		String passwordMore = ((EditText) findViewById(R.id.edt_password_more)).getText().toString();
		if (Utils.isTextEmpty(passwordMore)) {
			Toast.makeText(this, R.string.registerpage_password_more_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!password.equals(passwordMore)) {
			Toast.makeText(this, R.string.registerpage_password_more_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Both extras are read from this screen's intent and must be put there by the screen that
		// opens it.
		params.put("key", getIntent().getStringExtra("key"));
		params.put("code", getIntent().getStringExtra("code"));
		params.put("password", password);
		load(TaskType.TaskOrMethod_UserResetPwd, params);
	}

	@Override
	public void taskFinished(TaskType task, Object result, boolean isHittedCache) {
		super.taskFinished(task, result, isHittedCache);
		JSONObject answer = takeAnswer(result);
		if (task == TaskType.TaskOrMethod_UserResetPwd && answer != null) {
			Toast.makeText(this, R.string.passwordreset_success, Toast.LENGTH_SHORT).show();
			// Screens are closed by class name, so every kept instance of those classes finishes.
			// Screens never added to the app's list are not reached.
			PlatformApp app = (PlatformApp) getApplication();
			app.removeActivityByName(PasswordAuthCodeActivity.class.getName());
			app.removeActivityByName(PasswordFindActivity.class.getName());
			finish();
		}
	}
}
