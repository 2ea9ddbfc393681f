// Stand-in for the Umeng share SDK's dialog helpers (com.umeng.socialize.utils.SocializeUtils).
package com.umeng.socialize.utils;

import android.app.Dialog;

public class SocializeUtils {
	public static void safeShowDialog(Dialog dialog) {
		try {
			if (dialog != null && !dialog.isShowing())
				dialog.show();
		} catch (Exception e) {
		}
	}

	public static void safeCloseDialog(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
		}
	}
}
