package com.zc.hsxy;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base of the app's screens. It puts the common navigation bar (navbar_base: back button, title,
 * hidden close and share buttons) above the screen's own layout, shows the shared loading dialog,
 * tells subclasses when the soft keyboard comes up or goes away (onGlobalChange), and registers
 * the screen with PlatformApp while it lives.
 */
public class BaseActivity extends FragmentActivity implements TaskListener {
	/** The whole screen: the navigation bar followed by what setContentView adds. */
	protected ViewGroup mMainLayout;
	protected Handler mHandler;
	protected int mScreenWidth;
	/** Set by detail screens when their comment list must be loaded again. */
	protected boolean mIsNeedRefreshComment = false;

	private ProgressDialog mProgressDialog;
	private boolean mKeyboardShown = false;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp) getApplication()).addActivity(this);
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mMainLayout = (ViewGroup) View.inflate(this, R.layout.activity_base, null);
		super.setContentView(mMainLayout);

		mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				View root = mMainLayout.getRootView();
				int rootHeight = root.getHeight();
				if (rootHeight == 0)
					return;
				// the keyboard resizes the screen's layout: a quarter of the window gone means it shows
				boolean shown = rootHeight - mMainLayout.getHeight() > rootHeight / 4;
				if (shown != mKeyboardShown) {
					mKeyboardShown = shown;
					onGlobalChange(shown);
				}
			}
		};
		mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
	}

	/** Adds the layout below the navigation bar, filling the rest of the screen. */
	@Override
	public void setContentView(int layoutResID) {
		View content = View.inflate(this, layoutResID, null);
		mMainLayout.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	public View getNavibar() {
		return mMainLayout.findViewById(R.id.navbar_base);
	}

	public void setTitleText(int resId) {
		setTitleText(getString(resId));
	}

	public void setTitleText(String title) {
		TextView textView = (TextView) mMainLayout.findViewById(R.id.textview_title);
		if (textView != null)
			textView.setText(title);
	}

	/** The navigation bar's back button. */
	public void onBackClick(View view) {
		finish();
	}

	/** Called when the soft keyboard comes up (true) or goes away (false). */
	protected void onGlobalChange(boolean isVisible) {
	}

	public void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/** Shows the shared loading dialog; the id tells the callers' requests apart and looks the same. */
	public void showDialogCustom(int id) {
		removeDialogCustom();
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
		}
		try {
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeDialogCustom() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Shows the loading dialog and asks the server; the answer comes to taskFinished. */
	protected void load(TaskType type, HashMap<String, Object> params) {
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(type, params, this);
	}

	/**
	 * An answer that came to taskFinished: closes the loading dialog; a failure shows its message.
	 * Returns the answer when it is a JSON object, else null.
	 */
	protected JSONObject takeAnswer(Object result) {
		removeDialogCustom();
		if (result instanceof Error) {
			toast(((Error) result).getMessage());
			return null;
		}
		return result instanceof JSONObject ? (JSONObject) result : null;
	}

	@Override
	public void taskStarted(TaskType type) {
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
	}

	@Override
	public void taskIsCanceled(TaskType type) {
	}

	/** Hands permission answers to the permission helper, whose pending actions wait for them. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		removeDialogCustom();
		if (mMainLayout != null && mGlobalLayoutListener != null)
			mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
		((PlatformApp) getApplication()).removeActivity(this);
		super.onDestroy();
	}
}
