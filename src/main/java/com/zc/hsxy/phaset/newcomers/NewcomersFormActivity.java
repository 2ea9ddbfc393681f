package com.zc.hsxy.phaset.newcomers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONObject;

/**
 * The plain form the enrolment tiles' screens share: a text, up to two fields and a button
 * (activity_newcomers_simple). Subclasses send their requests with load() and get the answers in
 * onResult; errors show as a toast.
 */
public abstract class NewcomersFormActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcomers_simple);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title))
			setTitleText(title);
	}

	protected void setInfo(CharSequence text) {
		((TextView) findViewById(R.id.tv_info)).setText(text);
	}

	/** Shows field id with the hint and the text. */
	protected EditText showField(int id, int hint, String text) {
		EditText edit = (EditText) findViewById(id);
		edit.setVisibility(View.VISIBLE);
		edit.setHint(hint);
		edit.setText(text);
		return edit;
	}

	protected String fieldText(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	/** Shows the button with the text; listener null disables it. */
	protected void showButton(int text, View.OnClickListener listener) {
		TextView button = (TextView) findViewById(R.id.btn_submit);
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		button.setEnabled(listener != null);
		button.setOnClickListener(listener);
	}

	protected abstract void onResult(TaskType type, JSONObject result);

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		JSONObject answer = takeAnswer(result);
		if (answer != null)
			onResult(type, answer);
	}
}
