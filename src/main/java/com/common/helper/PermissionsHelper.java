/*
 * Two static helpers ask the Grant library's shared PermissionsManager for Android runtime
 * permissions, one for the camera and one for external storage, and hand the outcome to the
 * caller's PermissionsResultAction.
 */
package com.common.helper;

import android.Manifest;
import android.app.Activity;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;

/** Asks for the permissions a feature needs, through the Grant library. */
public class PermissionsHelper {

	public static void verifyCameraPermissions(Activity activity, PermissionsResultAction action) {
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
				new String[] { Manifest.permission.CAMERA }, action);
	}

	public static void verifyStoragePermissions(Activity activity, PermissionsResultAction action) {
		// Both storage permissions go in a single request to the same action.
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, action);
	}
}
