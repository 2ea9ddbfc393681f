/*
 * Teaching centre home on the inherited list screen. getHeaderView adds a TeachingHomeHeaderView.
 * Each list answer fills the header's banner from "bannerList" and its grid from "serviceList",
 * while the resources appear as list rows below.
 */
package com.zc.hsxy.teaching_center;

import android.os.Bundle;

import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.ResourceListActivity;
import com.zc.hsxy.teaching_center.view.TeachingHomeHeaderView;

import org.json.JSONObject;

/**
 * The teaching centre (combinationpage/teachingcenter/gethomelist): banner and services above,
 * the centre's resources below.
 */
public class TeachingCenterHomeActivity extends ResourceListActivity {
	TeachingHomeHeaderView mHeaderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.teaching_center_title);
	}

	@Override
	public void getHeaderView() {
		mHeaderView = new TeachingHomeHeaderView(this);
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	protected TaskType getListType() {
		return TaskType.TaskOrMethod_Teachingcenter_Gethomelist;
	}

	/**
	 * Relies on getHeaderView having run first; otherwise mHeaderView is null here.
	 */
	@Override
	protected void onListResult(JSONObject result) {
		mHeaderView.setBannerList(result.optJSONArray("bannerList"));
		mHeaderView.setGridViewList(result.optJSONArray("serviceList"));
	}
}
