/*
 * Lists the pre-arrival enrolment steps and sends each tapped step to the screen its code calls
 * for. A refresh asks for the list of getEnrolType()'s kind, and taskFinished replaces the whole
 * list with the answer. Each step screen is started for a result, and on return the list
 * refreshes, so finished steps show their new state. The dormitory check-in screen also needs
 * fields taken from the whole answer kept in mDataObj.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.NewcomersType;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The enrolment steps to do before arriving (enrol/enrollist type 1), each opening its own screen
 * by its code; the step named by the "nextName" extra is marked. Coming back reloads the list.
 */
public class NewcomersCheckInBeforeActivity extends ListViewPullActivity {
	/**
	 * The last whole answer, kept for its ssxzcode fields. mDataList holds its items.
	 */
	JSONObject mDataObj;
	JSONArray mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.enrol_checkin_title);
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	/** The list's type param: 1 before arriving, 2 on the spot. */
	protected int getEnrolType() {
		// This is where a subclass picks the list's type. The value is passed to
		// getNewcomersEnrollist on each refresh.
		return 1;
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mDataList == null ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(NewcomersCheckInBeforeActivity.this, R.layout.itemcell_newcomers_step, null);
				JSONObject step = mDataList.optJSONObject(position);
				TextView name = (TextView) convertView.findViewById(R.id.tv_name);
				name.setText(step.optString("name"));
				// The step whose name equals the nextName extra is drawn red and the others dark
				// grey. With no extra, equals against null is false, so no step is marked.
				name.setTextColor(step.optString("name").equals(getIntent().getStringExtra("nextName")) ? Color.parseColor("#de504f") : Color.parseColor("#333333"));
				((TextView) convertView.findViewById(R.id.tv_statu)).setText(step.optInt("completeStatus") == 1
						? R.string.enrol_dormitory_check_in_next_finish : R.string.enrol_dormitory_check_in_next_no_finish);
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the list header, so index -1 gives null and the tap is ignored.
		JSONObject step = mDataList == null ? null : mDataList.optJSONObject(position - 1);
		if (step == null)
			return;
		String code = step.optString("code");
		NewcomersType type = NewcomersType.getType(code);
		// Every code not matched below goes to the finance-pay screen, with the step type
		// attached.
		Intent intent = new Intent(this, NewcomersFinancePayActivity.class);
		if (type == NewcomersType.Type_HS_003) {
			intent = new Intent(this, NewcomersSchoolNetOpenActivity.class);
		} else if (type == NewcomersType.Type_HS_004) {
			intent = new Intent(this, NewcomersDormitorySelectActivity.class);
			// The dormitory selection gets the user's xxdm value, or -1 when there is no user info
			// or the field is absent.
			intent.putExtra("xxdm", DataLoader.getInstance().getUserInfoObj() == null ? -1 : DataLoader.getInstance().getUserInfoObj().optInt("xxdm", -1));
		} else if (type == NewcomersType.Type_ZDY_014 || type == NewcomersType.Type_ZDY_023) {
			intent = new Intent(this, NewcomersDormitoryCheckInActivity.class);
			intent.putExtra("isOpen", step.optBoolean("isOpen"));
			// The ssxzcode values come from the whole list answer, not from the step.
			intent.putExtra("ssxzcode", mDataObj.optString("ssxzcode"));
			intent.putExtra("ssxzcodeId", mDataObj.optString("ssxzcodeId"));
		} else {
			intent.putExtra("type", type);
		}
		// Every target gets the step's name as its title, plus its id and code.
		intent.putExtra("title", step.optString("name"));
		intent.putExtra("id", step.optString("id"));
		intent.putExtra("code", code);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads after any return from a step screen, whatever the result code or
		// request code.
		mListView.startRefresh();
	}

	@Override
	public void OnRefreshListener() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiEnrollist, DataLoader.getInstance().getNewcomersEnrollist(getEnrolType()), this);
	}

	@Override
	public void OnRemoreListener() {
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		// The spinner stops for every result. An Error keeps the rows already shown.
		mListView.complete();
		if (result instanceof Error) {
			toast(((Error) result).getMessage());
		} else if (result instanceof JSONObject) {
			// Each answer replaces the list rather than appending to it, since this list is loaded
			// in one piece.
			mDataObj = (JSONObject) result;
			mDataList = mDataObj.optJSONArray("items");
			mListAdapter.notifyDataSetChanged();
		}
	}
}
