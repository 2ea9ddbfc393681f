package com.model;

import android.content.Context;

import java.io.File;

/** Directories the app caches files in. */
public class CacheHandler {

	private static File dir(Context context, String name) {
		File dir = new File(context.getCacheDir(), name);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/** Images loaded from the web. */
	public static File getSaveWebImageCacheDir(Context context) {
		return dir(context, "webimage");
	}

	/** The launch advertise picture ("advertise.jpg" in it). */
	public static File getSaveAdverCacheDir(Context context) {
		return dir(context, "advertise");
	}

	/** Images the user saved. */
	public static File getUserSaveImageCacheDir(Context context) {
		return dir(context, "saved");
	}

	/** The file the camera writes a new photo to. */
	public static File getCameraImgPath(Context context) {
		return new File(dir(context, "camera"), "camera.jpg");
	}
}
