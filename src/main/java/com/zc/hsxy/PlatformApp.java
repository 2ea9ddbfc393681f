package com.zc.hsxy;

import android.app.Activity;
import android.app.Application;

import com.model.DataLoader;
import com.model.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. Keeps the flag for an expired auto-login and two lists of open screens: the
 * account screens (so that a later step can close an earlier one by class name) and the store
 * order screens.
 */
public class PlatformApp extends Application {
	/** Set when the saved login was refused at start; FrameActivity reads and clears it. */
	public boolean isLoginFailed = false;
	/** Count of images chosen in the current transact form. */
	public int tybsImgSize = 0;

	private final List<Activity> mActivityList = new ArrayList<Activity>();
	private final List<Activity> mActivityStoreList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// the model and the image loader work with this Application
		Task.setApplicationContext(this);
		DataLoader.setApplicationContext(this);
	}

	public void addActivity(Activity activity) {
		if (activity != null && !mActivityList.contains(activity))
			mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/** Finishes and forgets every kept screen whose class has this name. */
	public void removeActivityByName(String className) {
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			if (activity.getClass().getName().equals(className)) {
				mActivityList.remove(activity);
				activity.finish();
			}
		}
	}

	public void addActivityStore(Activity activity) {
		if (activity != null && !mActivityStoreList.contains(activity))
			mActivityStoreList.add(activity);
	}

	public void removeActivityStore(Activity activity) {
		mActivityStoreList.remove(activity);
	}
}
