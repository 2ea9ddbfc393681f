/*
 * Checks three inputs in turn and stops at the first empty one with that field's hint as a toast.
 * It then posts a single "data" parameter holding a JSON object built by Gson. On a JSON answer it
 * shows the server's msg in a dialog that cannot be cancelled. Confirming that dialog removes the
 * identity-select screen from the app's activity list and closes this screen. Errors are shown as
 * toasts, and a null result does nothing.
 */
package com.zc.hsxy.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Identity check for parents, sent with userType 3: the parent's name and the child's name and ID
 * number. The server passes the request on to the child; its msg is shown as on the other
 * identity screens.
 */
public class IdentifyParentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify_parent);
		setTitleText(R.string.identify_parent);
	}

	public void onIdentifyClick(View view) {
		// The values are read with getText().toString() and sent without trimming; only the
		// emptiness check uses Utils.isTextEmpty.
		String xm = ((EditText) findViewById(R.id.edt_xm)).getText().toString();
		if (Utils.isTextEmpty(xm)) {
			Toast.makeText(this, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String studentName = ((EditText) findViewById(R.id.edt_student_name)).getText().toString();
		if (Utils.isTextEmpty(studentName)) {
			Toast.makeText(this, R.string.identify_parent_student_name_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String studentSfzh = ((EditText) findViewById(R.id.edt_student_sfz)).getText().toString();
		if (Utils.isTextEmpty(studentSfzh)) {
			Toast.makeText(this, R.string.identify_parent_student_sfz_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		// userType 3 marks the parent request. The user id comes from the stored preferences, not
		// from a field on this screen.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("userType", 3);
		data.put("name", xm);
		data.put("studentName", studentName);
		data.put("studentSfzh", studentSfzh);
		data.put("userId", SharedPreferenceHandler.getXPSUserId(this));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("data", new Gson().toJson(data));
		load(TaskType.TaskOrMethod_UserVerifyUserType, params);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isRefresh) {
		super.taskFinished(taskType, result, isRefresh);
		// This runs before the result checks, so it runs for every outcome, including null and
		// error.
		removeDialogCustom();
		if (result == null)
			return;
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Other task types, or a result that is not a JSONObject, show nothing.
		if (taskType == TaskType.TaskOrMethod_UserVerifyUserType && result instanceof JSONObject) {
			new AlertDialog.Builder(this).setMessage(((JSONObject) result).optString("msg")).setCancelable(false)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((PlatformApp) getApplication()).removeActivityByName(IdentitySelectActivity.class.getName());
							// Both the select screen and this one are closed, so the user does not
							// land back on either.
							finish();
						}
					}).show();
		}
	}
}
