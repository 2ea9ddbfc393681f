/* Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which can't be had
 * here: only the members the app calls; nothing is counted or sent. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
