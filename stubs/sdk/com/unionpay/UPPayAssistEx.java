/* Stand-in for the UnionPay plugin's UPPayAssistEx (the plugin can't be had here). It pays
 * nothing: like the plugin, it answers through the activity's onActivityResult with the extra
 * "pay_result", which is "cancel". */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

	public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, 10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return 0;
	}
}
