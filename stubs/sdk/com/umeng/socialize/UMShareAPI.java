// Stand-in for the Umeng share SDK's entry point (com.umeng.socialize.UMShareAPI): the app only
// hands it activity results and releases it; the stand-in has nothing to keep.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Activity activity) {
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
	}
}
