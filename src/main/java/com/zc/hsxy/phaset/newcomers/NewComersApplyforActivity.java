/*
 * A one-field apply form: the reason is checked on the client and then posted. Any answer that
 * reaches onResult (errors are filtered out by the base class) shows the saved toast and closes
 * the screen.
 */
package com.zc.hsxy.phaset.newcomers;

import android.os.Bundle;
import android.view.View;

import com.model.TaskType;
import com.zc.hsxy.R;

import org.json.JSONObject;

import java.util.HashMap;

/** A new student's pre-application (green channel): a reason, sent by greenChannel/save. */
public class NewComersApplyforActivity extends NewcomersFormActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showField(R.id.edt_first, R.string.enrol_apply_reason, "");
		showButton(R.string.enrol_submit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = fieldText(R.id.edt_first);
				// fieldText trims the text, so a reason of only spaces counts as empty and is not
				// sent.
				if (reason.length() == 0) {
					toast(getString(R.string.enrol_apply_reason));
					return;
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("reason", reason);
				load(TaskType.TaskOrMethod_GreenChannelSave, params);
			}
		});
	}

	@Override
	protected void onResult(TaskType type, JSONObject result) {
		toast(getString(R.string.enrol_saved));
		finish();
	}
}
