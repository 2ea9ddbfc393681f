/*
 * Base fragment that shares a content view, a loading dialog, a login-state broadcast hook and
 * empty TaskListener callbacks with subclasses. A subclass calls setContentView to inflate
 * mMainLayout, and onCreateView returns that same view every time. onCreate registers a receiver
 * for "LoginStateChange" and forwards the action to the onReceive hook; onDestroy unregisters it.
 * onResume hands the host activity to DataLoader.
 */
package com.zc.hsxy.phaset;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;
import com.zc.hsxy.R;

public class BaseFragment extends Fragment implements TaskListener {
	/**
	 * Built by setContentView, which must run before onCreateView or the getParent call there
	 * fails on null.
	 */
	protected ViewGroup mMainLayout;
	protected Activity mActivity;
	protected BroadcastReceiver mBroadcastReceiver;

	protected ProgressDialog mProgressDialog;
	/***** 加载更多分页大小 **/
	protected static final int PageSize = 20;

	/****** 初始页码 **/
	protected int mPageNo = 1;
	/**
	 * Screen width in pixels, read once in onCreate.
	 */
	protected int mWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is already set here because onAttach runs before onCreate.
		mWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("LoginStateChange");
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					BaseFragment.this.onReceive(intent.getAction());
				}
			};
			mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view is returned when the view is recreated, so it is first taken out of its
		// old parent; otherwise adding it again throws IllegalStateException.
		ViewGroup parent = (ViewGroup) mMainLayout.getParent();
		if (parent != null) {
			parent.removeView(mMainLayout);
		}
		mMainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return mMainLayout;

	}

	public void setContentView(int layoutResID) {
		// Inflated without a parent; onCreateView sets its MATCH_PARENT layout params.
		mMainLayout = (ViewGroup) ViewGroup.inflate(mActivity, layoutResID,
				null);
	}

	public void onClick(View v) {

	}

	public void showDialogCustom() {
		// Closing a showing dialog first goes through cancel, so calling this while the dialog is
		// visible also fires onCancelMethod.
		removeDialogCustom();
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							onCancelMethod();
						}
					});
		}
		try {
			mProgressDialog.show();
			// Set after show so the custom loading layout replaces the standard progress view.
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCancelMethod() {

	}

	public void removeDialogCustom() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				// cancel rather than dismiss, so the cancel listener and onCancelMethod run here
				// too.
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// onDestroy runs before onDetach, so mActivity is still set when it unregisters the
		// receiver.
		mActivity = null;
	}

	public void taskStarted(TaskType taskType) {
	}

	public void taskIsCanceled(TaskType taskType) {
	}

	public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消注册
		if (mBroadcastReceiver != null) {
			mActivity.unregisterReceiver(mBroadcastReceiver);
		}

	}

	protected void onReceive(String action) {

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Runs on every resume; any exception from DataLoader is ignored.
			DataLoader.getInstance().pushApplication(mActivity);
		} catch (Exception e) {
		}
	}
}
