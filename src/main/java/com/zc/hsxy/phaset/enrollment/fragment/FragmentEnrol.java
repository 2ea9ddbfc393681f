/*
 * Runs the enrollment tab: a pull-to-refresh list whose header shows login state, the student
 * profile, the report time and the next enrollment step. A refresh requests the enroll list
 * through DataLoader. taskFinished stores the response in the inherited mDataObj and calls
 * setHeaderViewData, which also runs on every onResume. The mIsNeedRefresh flag decides whether
 * onResume starts a refresh. It is set in onCreate and by a LoginStateChange broadcast, and only
 * setColumn clears it. onEnrolClick turns the ids of clicked header views into screens to open,
 * reading nextTache, the school code and the dormitory codes from the loaded data.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.CommonServiceActivity;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.EnrolReservationActivity;
import com.zc.hsxy.phaset.PageListViewPullFragment;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersCheckInBeforeActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersCheckInLiveActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersDormitoryCheckInActivity;
import com.zc.hsxy.phaset.newcomers.NewComersApplyforActivity;
import com.zc.hsxy.phaset.newcomers.NewcomersInformBookActivity;

import org.json.JSONObject;

public class FragmentEnrol extends PageListViewPullFragment {

	/**
	 * Created in getHeaderView; setHeaderViewData does nothing while it is null.
	 */
	View mHeaderView;
	/**
	 * Re-read from DataLoader on each setHeaderViewData call; onEnrolClick reads xxdm from it.
	 */
	JSONObject mUserInfoObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list has no load-more; only pull-to-refresh loads data.
		mListView.setRemoreable(false);
		// Makes the first onResume start a refresh.
		mIsNeedRefresh = true;
	}

	/**
	 * 栏目数据
	 *
	 * @param obj
	 */
	public void setColumn(JSONObject obj) {
		// Skips when data is loaded and no refresh is pending. Otherwise it clears the flag and
		// starts a refresh after 300 ms.
		if (!mIsNeedRefresh && mDataObj != null)
			return;
		mIsNeedRefresh = false;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked inside the delayed task because the list may be gone by the time it
				// runs.
				if (mListView != null)
					mListView.startRefresh();
			}
		}, 300);
	}

	public void setHeaderViewData() {
		if (mHeaderView == null) {
			return;
		}
		// Read again on each call, so a login or logout shows on the next resume.
		mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
		mHeaderView.findViewById(R.id.group_unlogin).setVisibility(mUserInfoObj == null ? View.VISIBLE : View.GONE);
		mHeaderView.findViewById(R.id.group_usermsg).setVisibility(mUserInfoObj == null ? View.GONE : View.VISIBLE);
		if (mDataObj != null) {
			((TextView) mHeaderView.findViewById(R.id.tv_reminder)).setText(mDataObj.optString("info"));
		}
		if (mUserInfoObj != null) {
			// A missing isNew counts as false, so the list is hidden and the old-student group is
			// shown.
			if (!mUserInfoObj.optBoolean("isNew", false)) {// 老生
				mListView.setVisibility(View.GONE);
				mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.VISIBLE);
			} else {// 新生
				mListView.setVisibility(View.VISIBLE);
				mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(mUserInfoObj.optString("gktx"),
					((ImageView) mHeaderView.findViewById(R.id.img_user)), ImageLoaderConfigs.displayImageOptions);
			((TextView) mHeaderView.findViewById(R.id.tv_name)).setText(mUserInfoObj.optString("xm"));
			String label = String.format(mActivity.getResources().getString(R.string.enrol_enroll_number), mUserInfoObj.optString("lqh"));
			((TextView) mHeaderView.findViewById(R.id.tv_number)).setText(label);
			label = String.format(mActivity.getResources().getString(R.string.enrol_enroll_major), mUserInfoObj.optString("zymc"));
			((TextView) mHeaderView.findViewById(R.id.tv_major)).setText(label);
			// 报到时间的配置键随学校代码不同
			String time = DataLoader.getInstance().getUsetInfoKey("xxdm");
			// For school codes other than 2 and 3, the key stays report_time and the fanka,
			// instructions and placeholder groups keep their current visibility.
			String timeKey = "report_time";
			if (time.equalsIgnoreCase("2")) {
				timeKey = "report_time";
				mHeaderView.findViewById(R.id.ll_group_newphase_place_holder).setVisibility(View.GONE);

				mHeaderView.findViewById(R.id.group_fanka).setVisibility(View.GONE);
				mHeaderView.findViewById(R.id.group_instructions2).setVisibility(View.VISIBLE);
			} else if (time.equalsIgnoreCase("3")) {
				timeKey = "z_report_time";
				mHeaderView.findViewById(R.id.ll_group_newphase_place_holder).setVisibility(View.VISIBLE);
				mHeaderView.findViewById(R.id.group_fanka).setVisibility(View.VISIBLE);
				mHeaderView.findViewById(R.id.group_instructions2).setVisibility(View.GONE);
			}
			// The report time text comes from the settings config under the key chosen above.
			time = DataLoader.getInstance().getSettingConfigKey(timeKey);
			label = String.format(mActivity.getResources().getString(R.string.enrol_enroll_time), time);
			((TextView) mHeaderView.findViewById(R.id.tv_time)).setText(label);
		}
		// Default label with an empty name. It is replaced below when nextTache exists, by the
		// step name or by the finished text.
		String label = String.format(mActivity.getResources().getString(R.string.enrol_enroll_next), "");
		((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(label);
		if (mDataObj != null && mDataObj.has("nextTache")) {
			JSONObject obj = mDataObj.optJSONObject("nextTache");
			if (obj != null) {
				// A missing finish flag counts as not finished.
				if (obj.optBoolean("finish", false)) {// 已完成
					mHeaderView.findViewById(R.id.group_transact).setVisibility(View.GONE);
					mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_finish);
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish))
							.setTextColor(Color.parseColor("#2cc0bb"));
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish))
							.setText(mActivity.getResources().getString(R.string.enrol_enroll_finish));
					// The listener reads mDataObj again at click time, so it follows data loaded
					// after the header was drawn. isOpen picks the live check-in screen over the
					// earlier one.
					mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity, NewcomersCheckInBeforeActivity.class);
							if (mDataObj != null && mDataObj.has("nextTache")) {
								JSONObject obj = mDataObj.optJSONObject("nextTache");
								if (obj != null && obj.optBoolean("isOpen", false))
									intent = new Intent(mActivity, NewcomersCheckInLiveActivity.class);
							}
							intent.putExtra("finish", true);
							startActivity(intent);
						}
					});
				} else {// 未完成
					mHeaderView.findViewById(R.id.group_transact).setVisibility(View.VISIBLE);
					mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_next);
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish))
							.setTextColor(Color.parseColor("#de504f"));
					label = String.format(mActivity.getResources().getString(R.string.enrol_enroll_next),
							obj.optString("name"));
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(label);
					// The header view is reused across refreshes, so this no-op listener replaces
					// the finished-state listener and the label stops opening the check-in screen.
					mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				}
			}
		}
	}

	@Override
	public void getAdapter() {
		// Adapter for the list under the header.
		mListAdapter = new ContentAdapter();
	}

	@Override
	public void getHeaderView() {
		mHeaderView = ViewGroup.inflate(mActivity, R.layout.group_newphase_enroll_mentenrol_header, null);
		// Hidden until the first task result arrives; taskFinished makes it visible.
		mHeaderView.setVisibility(View.GONE);
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void OnRefreshListener() {
		// The response is handled in taskFinished under TaskOrMethod_ApiEnrollist.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiEnrollist,
				DataLoader.getInstance().getNewcomersEnrollist(2), this);
	}

	@Override
	public void OnReMoreListener() {
	}

	/**
	 * Each matching view id builds one Intent. tv_login opens login directly and leaves intent
	 * null, as do unknown ids, so nothing else is started.
	 */
	public void onEnrolClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.tv_login:
				UIHelper.presentLoginActivity(mActivity);
				break;
			case R.id.group_apply:// 预申请
				intent = new Intent(mActivity, NewComersApplyforActivity.class);
				intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_apply));
				break;
			case R.id.group_subscribe:// 预约登记
				intent = new Intent(mActivity, EnrolReservationActivity.class);
				intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_subscribe));
				break;
			case R.id.group_transact:// 办理
				intent = new Intent(mActivity, NewcomersCheckInBeforeActivity.class);
				if (mDataObj != null && mDataObj.has("nextTache")) {
					JSONObject obj = mDataObj.optJSONObject("nextTache");
					if (obj != null) {
						// isOpen picks the live check-in screen. nextName is added to whichever
						// intent was chosen.
						if (obj.optBoolean("isOpen", false))
							intent = new Intent(mActivity, NewcomersCheckInLiveActivity.class);
						// 下一节点名称
						intent.putExtra("nextName", obj.optString("name"));
					}
				}
				break;
			case R.id.group_instructions:
				intent = new Intent(mActivity, NewcomersInformBookActivity.class);
				intent.putExtra("type", 5);
				break;
			case R.id.group_instructions2:
				intent = new Intent(mActivity, NewcomersInformBookActivity.class);
				intent.putExtra("type", 5);
				break;
			case R.id.group_notice: {// 入学须知
				intent = new Intent(mActivity, WebViewActivity.class);
				intent.putExtra("isInformBook", true);
			}
			break;
			case R.id.group_guide:// 入学指南
				intent = new Intent(mActivity, NewcomersInformBookActivity.class);
				intent.putExtra("type", 2);
				break;
			case R.id.group_flow:// 入学流程
				intent = new Intent(mActivity, NewcomersInformBookActivity.class);
				intent.putExtra("type", 3);
				break;
			case R.id.group_fanka:
				intent = new Intent(mActivity, CommonServiceActivity.class);
				intent.putExtra("id", "126");
				break;
			case R.id.group_map:// 地图
				intent = new Intent(mActivity, NewcomersInformBookActivity.class);
				intent.putExtra("type", 4);
				break;
			case R.id.group_onlineconsultant:// 在线咨询
				intent = new Intent(mActivity, OnlineConsultActivity.class);
				intent.putExtra("resourceType", 13);
				intent.putExtra("typeNum", DefineHandler.QAType_RXBL);
				break;
			case R.id.group_getkey:// 领取钥匙（入住宿舍）
				intent = new Intent(mActivity, NewcomersDormitoryCheckInActivity.class);
				// Without nextTache, the isOpen, outside and nextName extras are not sent.
				if (mDataObj != null && mDataObj.optJSONObject("nextTache") != null) {
					JSONObject obj = mDataObj.optJSONObject("nextTache");
					// 节点是否开始
					intent.putExtra("isOpen", obj.optBoolean("isOpen"));
					intent.putExtra("outside", 1);
					// 下一节点名称
					intent.putExtra("nextName", obj.optString("name"));
				}
				intent.putExtra("title", getString(R.string.enrol_dormitory_check_in_title));
				// The default code depends on the school code, 2 or 3. Any other code, or no user,
				// sends no default.
				if (mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 2) {
					intent.putExtra("code", "ZDY_014");
				}
				if (mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 3) {
					intent.putExtra("code", "ZDY_023");
				}
				// When both ssrzcode and ssrzcodeId exist, they replace the default code and add
				// the ssxz pair. optString gives empty strings for a missing ssxzcode or
				// ssxzcodeId.
				if (mDataObj != null && mDataObj.has("ssrzcode") && mDataObj.has("ssrzcodeId")) {
					intent.removeExtra("code");
					intent.putExtra("code", mDataObj.optString("ssrzcode"));
					intent.putExtra("id", mDataObj.optString("ssrzcodeId"));
					intent.putExtra("ssxzcode", mDataObj.optString("ssxzcode"));
					intent.putExtra("ssxzcodeId", mDataObj.optString("ssxzcodeId"));
				}
				break;
			default:
				break;
		}
		// A null intent means the click needs no new screen.
		if (intent != null)
			mActivity.startActivity(intent);
	}

	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
		// Only sets the flag. The refresh runs on the next onResume.
		if (action.equalsIgnoreCase("LoginStateChange")) {
			mIsNeedRefresh = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the header from cached data right away, before any refresh returns.
		setHeaderViewData();
		if (mIsNeedRefresh) {
			// The refresh starts 200 ms after resume.
			if (mListView != null)
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mListView.startRefresh();
					}
				}, 200);
		} else {
			// With no refresh pending, any running refresh indicator is stopped.
			if (mListView != null)
				mListView.complete();
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object resultData, boolean hasNewData) {
		super.taskFinished(taskType, resultData, hasNewData);
		// A result that arrives after the fragment lost its activity is ignored.
		if (mActivity == null)
			return;
		// The header is shown and the list completed for every result, including errors, before
		// the null and Error checks.
		if (mHeaderView != null)
			mHeaderView.setVisibility(View.VISIBLE);
		if (mListView != null) {
			mListView.complete();
		}
		removeDialogCustom();
		if (resultData == null)
			return;
		if (resultData instanceof Error)// 错误
			return;
		switch (taskType) {
			case TaskOrMethod_ApiEnrollist:
				// A result that is not a JSONObject keeps the previous mDataObj, but the header is
				// still redrawn.
				if (resultData instanceof JSONObject)
					mDataObj = (JSONObject) resultData;
				setHeaderViewData();
				break;
			default:
				break;
		}
	}

}
