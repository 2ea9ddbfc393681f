package com.model;

import android.app.Activity;
import android.content.Intent;

/** Opens screens that many places need. */
public class UIHelper {

	/** Opens the login screen. */
	public static void presentLoginActivity(Activity activity) {
		Intent intent = new Intent(activity, com.zc.hsxy.LoginActivity.class);
		activity.startActivity(intent);
	}
}
