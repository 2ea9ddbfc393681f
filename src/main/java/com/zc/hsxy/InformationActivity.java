package com.zc.hsxy;

import android.os.Bundle;

import com.model.TaskType;

/** The information list (information/listInformations); a row opens the information. */
public class InformationActivity extends ResourceListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.information_title);
	}

	@Override
	protected TaskType getListType() {
		return TaskType.TaskOrMethod_InformationListInformations;
	}
}
