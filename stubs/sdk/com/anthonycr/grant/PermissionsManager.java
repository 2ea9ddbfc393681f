/* Stand-in for the Grant permissions library (com.anthonycr.grant.PermissionsManager), which can't
 * be had here: only the members the app calls. It asks nothing; it grants what the app already
 * holds (Context.checkSelfPermission) and denies the first permission it doesn't hold. */
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionsManager {
	private static PermissionsManager instance;

	public static synchronized PermissionsManager getInstance() {
		if (instance == null)
			instance = new PermissionsManager();
		return instance;
	}

	public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
		if (action == null)
			return;
		for (String p : permissions) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				action.onDenied(p);
				return;
			}
		}
		action.onGranted();
	}

	/** Results of a system request; the stand-in makes none, so nothing waits for them. */
	public void notifyPermissionsChange(String[] permissions, int[] results) {
	}
}
