/*
 * Collects a student's name and ID number and sends them, with user type 1 and the stored user id,
 * as one JSON string to the user-type verification task. The server's reply message is shown in a
 * dialog that cannot be cancelled. Confirming it removes the identity selection screen through the
 * application object and closes this screen.
 */
package com.zc.hsxy.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

public class IdentifyStudentActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify_student);
		setTitleText(R.string.identify_student);
	}

	/**
	 * Stops at the first empty field with a toast, checking the name before the ID number. The
	 * busy dialog opened here is removed in taskFinished.
	 */
	public void onIdentifyClick(View view)
	{
		String xm= ((EditText) findViewById(R.id.edt_xm)).getText().toString();
		if (Utils.isTextEmpty(xm))
		{
			Toast.makeText(this, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String sfz= ((EditText) findViewById(R.id.edt_sfz)).getText().toString();
		if (Utils.isTextEmpty(sfz))
		{
			Toast.makeText(this, R.string.identify_sfz_hint, Toast.LENGTH_SHORT).show();
			return;
		}

		showDialogCustom(1001);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("userType", 1);
		data.put("name", xm);
		data.put("sfzh", sfz);
		data.put("userId", SharedPreferenceHandler.getXPSUserId(this));

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The whole map goes as a single JSON string under the key data, not as separate request
		// parameters.
		params.put("data", new Gson().toJson(data));

		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyUserType, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isRefresh)
	{
		super.taskFinished(taskType, result, isRefresh);
		// The busy dialog is cleared before the null and Error checks, so a failed request still
		// removes it.
		removeDialogCustom();
		if (result==null)
			return;
		if (result instanceof Error)
		{
			Toast.makeText(IdentifyStudentActivity.this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType)
		{

			case TaskOrMethod_UserVerifyUserType:
				// 获取用户信息
				if (!getIntent().getBooleanExtra("fromRegister", false))
				{
					// User info is refreshed only when this screen was not reached from
					// registration; with null params and a null callback, its result is not
					// handled here.
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
				}
				

				// The dialog text is the msg field; optString gives an empty string when it is
				// absent.
				JSONObject statusObj= (JSONObject) result;
				new AlertDialog.Builder(this).setMessage(statusObj.optString("msg")).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						((PlatformApp)getApplication()).removeActivityByName(IdentitySelectActivity.class.getName());
						// 关闭页面
						finish();
					}
				}).show();

				break;
			default:
				break;
		}
	}

}
