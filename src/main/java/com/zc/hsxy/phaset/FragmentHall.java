package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.widget.HallHeaderModelView;
import com.zc.hsxy.phaset.widget.HallHeaderTypeView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hall page (FrameActivity's channel_2 tab, FragmentPageList's hall column): hot services,
 * hot works and hot courses from campus/getHomePage, then the service types from
 * campus/getListTypes, all in the list's header. Pulling down loads both again.
 */
public class FragmentHall extends PageListViewPullFragment {

	/** Hot types sent on by each block's "more" link. */
	public static final String HotType_Server = "1";
	public static final String HotType_Work = "2";
	public static final String HotType_Course = "3";

	ViewGroup mHeaderView;
	JSONObject mColumnObj;
	boolean mIsLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	/** The column this page stands for (FragmentPageList); the page reloads when first shown. */
	public void setColumn(JSONObject columnObj) {
		if (columnObj == null)
			return;
		mColumnObj = columnObj;
		if (!mIsLoaded && mListView != null) {
			mListView.startRefresh();
		}
	}

	@Override
	public void getHeaderView() {
		mHeaderView = (ViewGroup) View.inflate(mActivity, R.layout.group_newphase_hall_header, null);
		mListView.addHeaderView(mHeaderView, null, false);
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter();
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void OnRefreshListener() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusGetHomePage, params, this);
	}

	@Override
	public void OnReMoreListener() {
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		if (result == null) {
			if (mListView != null)
				mListView.complete();
			return;
		}
		if (result instanceof Error) {
			if (mListView != null)
				mListView.complete();
			if (mActivity != null)
				Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!(result instanceof JSONObject) || mHeaderView == null)
			return;
		JSONObject obj = (JSONObject) result;
		switch (taskType) {
		case TaskOrMethod_CampusGetHomePage:
			setGroup(R.id.hall_hot_server, obj.optJSONArray("hotServers"), HallHeaderModelView.GroupType_HotServer, HotType_Server);
			setGroup(R.id.hall_hot_work, obj.optJSONArray("hotWorks"), HallHeaderModelView.GroupType_HotWork, HotType_Work);
			setGroup(R.id.hall_hot_course, obj.optJSONArray("hotCourses"), HallHeaderModelView.GroupType_HotCourse, HotType_Course);
			// The service types come second, so the pull ends when both have arrived.
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusGetListTypes,
					new HashMap<String, Object>(), this);
			break;
		case TaskOrMethod_CampusGetListTypes:
			mIsLoaded = true;
			if (mListView != null)
				mListView.complete();
			JSONArray types = obj.optJSONArray("items");
			((HallHeaderTypeView) mHeaderView.findViewById(R.id.hall_type)).setData(types == null ? new JSONArray() : types);
			break;
		default:
			break;
		}
	}

	private void setGroup(int viewId, JSONArray items, int groupType, String hotType) {
		((HallHeaderModelView) mHeaderView.findViewById(viewId)).setData(items == null ? new JSONArray() : items, groupType, hotType);
	}
}
