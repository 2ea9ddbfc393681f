package com.zc.hsxy;

import com.model.TaskType;
import com.zc.hsxy.phaset.FragmentSchoolmateCommunity;

import org.json.JSONObject;

/**
 * The schoolmate plate column (ColumnCode_plate): the hobby groups from hobbygroup/listHobbyGroups,
 * 20 a page; a row opens the group's posts in HobbyGroupListActivity. The list works as the
 * community column's does.
 */
public class MyClassmateHobbyGroupFragment extends FragmentSchoolmateCommunity {

	@Override
	protected TaskType pageTask() {
		return TaskType.TaskOrMethod_HobbygroupListHobbyGroups;
	}

	@Override
	protected String digestOf(JSONObject item) {
		return item.optString("intro");
	}

	@Override
	protected String countOf(JSONObject item) {
		return getResources().getString(R.string.hobbygroup_count, item.optString("applicants", "0"));
	}

	@Override
	protected Class<?> rowTarget() {
		return HobbyGroupListActivity.class;
	}
}
