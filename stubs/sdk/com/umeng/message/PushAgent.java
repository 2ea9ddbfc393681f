/* Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), which can't be had here: only the
 * members the app calls. There is no push service, so registering always fails. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		return instance;
	}

	public void onAppStart() {
	}

	public void register(IUmengRegisterCallback callback) {
		if (callback != null)
			callback.onFailure("-1", "no push service");
	}
}
