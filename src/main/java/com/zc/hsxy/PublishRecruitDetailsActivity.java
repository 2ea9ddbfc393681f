/*
 * Sends the id from the launching intent as the only request parameter while a progress dialog
 * shows. When the task ends, it closes the dialog and then either toasts the Error's message or
 * fills the title and content views from the answer's "item" object. An answer without "item"
 * leaves the views as the layout had them.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;

import java.util.HashMap;

import org.json.JSONObject;

/** A job offer (extra "id"), from recruit/getRecruit: its name and text. */
public class PublishRecruitDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_details);
		setTitleText(getString(R.string.recruit_details_title));
		HashMap<String, Object> params = new HashMap<String, Object>();
		// An absent extra puts null under "id".
		params.put("id", getIntent().getStringExtra("id"));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_RecruitServiceDetails, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof JSONObject) {
			JSONObject item = ((JSONObject) result).optJSONObject("item");
			if (item != null) {
				((TextView) findViewById(R.id.tv_details_title)).setText(item.optString("name"));
				((TextView) findViewById(R.id.tv_details_content)).setText(item.optString("content"));
			}
		}
	}
}
