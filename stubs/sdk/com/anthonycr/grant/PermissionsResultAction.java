/* Stand-in for the Grant permissions library (com.anthonycr.grant.PermissionsResultAction):
 * only the members the app uses. */
package com.anthonycr.grant;

public abstract class PermissionsResultAction {
	public abstract void onGranted();

	public abstract void onDenied(String permission);
}
