package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.widget.HallHeaderModelView;
import com.zc.hsxy.phaset.widget.HallHeaderTypeView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hall page (FrameActivity's channel_2 tab, FragmentPageList's hall column): hot services,
 * hot works and hot courses from campus/getHomePage, then the service types from
 * campus/getListTypes, in a scroll view. The grids are full-height StaticGridViews, so they are
 * not put into a list.
 */
public class FragmentHall extends BaseFragment {

	/** Hot types sent on by each block's "more" link. */
	public static final String HotType_Server = "1";
	public static final String HotType_Work = "2";
	public static final String HotType_Course = "3";

	JSONObject mColumnObj;
	boolean mIsLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_hall);
		getData();
	}

	/** The column this page stands for (FragmentPageList); the page loads again until it has loaded once. */
	public void setColumn(JSONObject columnObj) {
		if (columnObj == null)
			return;
		mColumnObj = columnObj;
		if (!mIsLoaded && mMainLayout != null) {
			getData();
		}
	}

	private void getData() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusGetHomePage, new HashMap<String, Object>(), this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
		super.taskFinished(taskType, result, isHistory);
		if (result == null || mMainLayout == null)
			return;
		if (result instanceof Error) {
			if (mActivity != null)
				Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!(result instanceof JSONObject))
			return;
		JSONObject obj = (JSONObject) result;
		switch (taskType) {
		case TaskOrMethod_CampusGetHomePage:
			setGroup(R.id.hall_hot_server, obj.optJSONArray("hotServers"), HallHeaderModelView.GroupType_HotServer, HotType_Server);
			setGroup(R.id.hall_hot_work, obj.optJSONArray("hotWorks"), HallHeaderModelView.GroupType_HotWork, HotType_Work);
			setGroup(R.id.hall_hot_course, obj.optJSONArray("hotCourses"), HallHeaderModelView.GroupType_HotCourse, HotType_Course);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusGetListTypes, new HashMap<String, Object>(), this);
			break;
		case TaskOrMethod_CampusGetListTypes:
			mIsLoaded = true;
			JSONArray types = obj.optJSONArray("items");
			((HallHeaderTypeView) mMainLayout.findViewById(R.id.hall_type)).setData(types == null ? new JSONArray() : types);
			break;
		default:
			break;
		}
	}

	private void setGroup(int viewId, JSONArray items, int groupType, String hotType) {
		((HallHeaderModelView) mMainLayout.findViewById(viewId)).setData(items == null ? new JSONArray() : items, groupType, hotType);
	}
}
