/*
 * Loads the leave-school home behind a loading dialog. It then parses the reply with Gson and adds
 * one LeaveSchoolModelView per group, titled and filled with that group's modules.
 */
package com.zc.hsxy.leave_school;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.leave_school.entity.LeaveSchoolHomeEntity;
import com.zc.hsxy.leave_school.view.LeaveSchoolModelView;

import org.json.JSONObject;

/** Leaving school (procedures/leaveSchool_home): a LeaveSchoolModelView per group of modules. */
public class LeaveSchoolHomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_school_home);
		setTitleText(R.string.leave_school_title);
		// The dialog stays up until taskFinished removes it, whatever the outcome.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_LeaveSchoolHomeActivity, null, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		removeDialogCustom();
		if (result instanceof Error) {
			toast(((Error) result).getMessage());
			return;
		}
		if (!(result instanceof JSONObject))
			return;
		// Gson parses the JSON text again into the typed home entity.
		LeaveSchoolHomeEntity home = new Gson().fromJson(result.toString(), LeaveSchoolHomeEntity.class);
		LinearLayout group = (LinearLayout) findViewById(R.id.group_content);
		// Old views are removed first so that a repeated result does not add the groups twice.
		group.removeAllViews();
		if (home.getItems() == null)
			return;
		for (LeaveSchoolHomeEntity.ItemsBean item : home.getItems()) {
			LeaveSchoolModelView view = (LeaveSchoolModelView) View.inflate(this, R.layout.itemcell_leave_school_model, null);
			view.setTitle(item.getTitle());
			// A group without modules is still shown, with only its title.
			if (item.getModules() != null)
				view.setData(item.getModules());
			group.addView(view);
		}
	}
}
