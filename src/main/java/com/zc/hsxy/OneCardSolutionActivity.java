/*
 * Shows the campus card. onCreate loads it once, and taskFinished writes the card number, balance
 * and status into three formatted text lines. Errors show as a toast. Other task types, non-object
 * results or a missing "item" leave the labels as laid out.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.model.TaskType;

import org.json.JSONObject;

/** The user's campus card: number, balance and status from card/getCard. */
public class OneCardSolutionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onecard);
		setTitleText(R.string.onecard_title);
		// Sent with null params, so the request names no card.
		load(TaskType.TaskOrMethod_OneCardSolutionGetCard, null);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		// Runs before the error check, so the dialog is removed for every result.
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (type != TaskType.TaskOrMethod_OneCardSolutionGetCard || !(result instanceof JSONObject))
			return;
		JSONObject item = ((JSONObject) result).optJSONObject("item");
		if (item == null)
			return;
		((TextView) findViewById(R.id.textview_cardno)).setText(getString(R.string.onecard_number, item.optString("cardNo")));
		((TextView) findViewById(R.id.textview_balance)).setText(getString(R.string.onecard_balance, item.optString("balance")));
		((TextView) findViewById(R.id.textview_status)).setText(getString(R.string.onecard_status, item.optString("status")));
	}
}
