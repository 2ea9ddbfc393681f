/*
 * Shows a two-field arrival form and fills it from the saved reservation. On submit it saves the
 * arrival time and companions through NewcomersFormActivity.load. Both the load reply and the save
 * reply come back to onResult.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.view.View;

import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.newcomers.NewcomersFormActivity;

import org.json.JSONObject;

import java.util.HashMap;

/** The reservation of a new student's arrival: time and companions (enrol/getStudentInfo, saveStudentInfo). */
public class EnrolReservationActivity extends NewcomersFormActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fields start empty until the saved values arrive.
		showField(R.id.edt_first, R.string.enrol_reservation_time, "");
		showField(R.id.edt_second, R.string.enrol_reservation_people, "");
		showButton(R.string.enrol_submit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("arriveTime", fieldText(R.id.edt_first));
				params.put("companions", fieldText(R.id.edt_second));
				load(TaskType.TaskOrMethod_EnrolSaveStudentInfo, params);
			}
		});
		// Asks for the saved reservation so the fields can be filled in.
		load(TaskType.TaskOrMethod_EnrolGetStudentInfo, null);
	}

	@Override
	protected void onResult(TaskType type, JSONObject result) {
		JSONObject item = result.optJSONObject("item");
		// Only a save shows the saved toast; both replies refill the fields from item.
		if (type == TaskType.TaskOrMethod_EnrolSaveStudentInfo)
			toast(getString(R.string.enrol_saved));
		// Without an item in the reply, the fields keep what they already hold.
		if (item != null) {
			showField(R.id.edt_first, R.string.enrol_reservation_time, item.optString("arriveTime"));
			showField(R.id.edt_second, R.string.enrol_reservation_people, item.optString("companions"));
		}
	}
}
