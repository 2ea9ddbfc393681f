/*
 * Adds one tappable row for each string in the report_reasons array. A tap starts the report task
 * through DataLoader, with this dialog as its TaskListener, and closes the dialog at once. The
 * answer therefore arrives after the dialog is gone and is shown as a toast on the stored
 * activity. Cancel only closes the dialog.
 */
package com.layout;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;
import com.zc.hsxy.R;

import java.util.HashMap;

/**
 * Report dialog for a post: the user picks a reason and the report goes to report/saveReport with
 * the reported user and post.
 */
public class Mdialog extends Dialog implements TaskListener {

	/**
	 * Kept so that the toasts in taskFinished have a context after the dialog has been dismissed.
	 */
	private final Activity mActivity;
	private final String mUserId;
	private final String mPostId;

	public Mdialog(Activity activity, String userId, String postId) {
		super(activity);
		mActivity = activity;
		mUserId = userId;
		mPostId = postId;
		setContentView(R.layout.dialog_report);
		setTitle(R.string.report_title);
		ViewGroup group = (ViewGroup) findViewById(R.id.group_report_reasons);
		String[] reasons = activity.getResources().getStringArray(R.array.report_reasons);
		for (int i = 0; i < reasons.length; i++) {
			// The reason's own text is sent as the report content, so editing the array strings
			// changes what the server receives.
			final String reason = reasons[i];
			TextView item = (TextView) View.inflate(activity, R.layout.listcell_report_reason, null);
			item.setText(reason);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendReport(reason);
				}
			});
			group.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void sendReport(String reason) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("resourceType", "9");
		map.put("resourceId", mPostId);
		// With no reported user, toUserId is left out of the request instead of being sent as
		// null.
		if (mUserId != null)
			map.put("toUserId", mUserId);
		map.put("content", reason);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ReportSaveReport, map, this);
		// The dialog closes without waiting for the answer.
		dismiss();
	}

	@Override
	public void taskStarted(TaskType type) {
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		// An Error result shows its message, any other non-null result counts as success, and a
		// null result shows nothing.
		if (result instanceof Error)
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		else if (result != null)
			Toast.makeText(mActivity, R.string.report_success, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void taskIsCanceled(TaskType type) {
	}
}
