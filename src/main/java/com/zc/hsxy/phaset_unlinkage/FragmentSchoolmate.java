package com.zc.hsxy.phaset_unlinkage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.FragmentPageList;

import org.json.JSONObject;

/**
 * The Schoolmate tab (channel_4): the schoolmate centre's columns as pages of FragmentPageList.
 * The columns come from schoolmatecenter/gethomelist ({channels, columns}); until they arrive
 * the pager is empty, and a tap on the channel name loads them again after a failure.
 */
public class FragmentSchoolmate extends FragmentPageList {

	JSONObject mMenuData;

	public FragmentSchoolmate() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View.OnClickListener forward = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.textview_channel_name) {
					if (mMenuData == null)
						loadColumns();
					return;
				}
				onNewPhaseTabBarClick(v);
			}
		};
		int[] ids = { R.id.group_newphase_qr, R.id.group_newphase_search, R.id.view_logo, R.id.group_shopcar_num,
				R.id.group_shop_search, R.id.textview_channel_name };
		for (int id : ids)
			mMainLayout.findViewById(id).setOnClickListener(forward);
		// the bar of channel_4 from the start
		mMainLayout.findViewById(R.id.view_logo).setVisibility(View.GONE);
		mMainLayout.findViewById(R.id.textview_channel_name).setVisibility(View.VISIBLE);
		((TextView) mMainLayout.findViewById(R.id.textview_channel_name)).setText(R.string.channel_name_tongxue);
		loadColumns();
	}

	void loadColumns() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SchoolmatecenterGethomelist, null, this);
	}

	/**
	 * The first page is made as its column asks before the base sets up the tab bar.
	 */
	@Override
	protected void initPagerSlidingView() {
		ViewPager pager = (ViewPager) mMainLayout.findViewById(R.id.view_pager);
		if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0)
			((FragmentPageList.ViewPagerAdapter) pager.getAdapter()).getItem(0);
		super.initPagerSlidingView();
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
		super.taskFinished(taskType, result, isHistory);
		if (mActivity == null || taskType != TaskType.TaskOrMethod_SchoolmatecenterGethomelist)
			return;
		if (result instanceof Error) {
			((TextView) mMainLayout.findViewById(R.id.textview_channel_name)).setText(R.string.schoolmate_loading_fail);
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!(result instanceof JSONObject) || mMenuData != null)
			return;
		mMenuData = (JSONObject) result;
		((TextView) mMainLayout.findViewById(R.id.textview_channel_name)).setText(R.string.channel_name_tongxue);
		setData(mMenuData);
		initViewPager();
		initPagerSlidingView();
		setPagerItem(0);
	}
}
