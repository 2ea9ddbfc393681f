package com.layout.photoalbum;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Scaled copies of picked pictures, kept in one folder that deleteDir empties.
 */
public class FileUtils {

	public static String getDir() {
		return new File(Environment.getExternalStorageDirectory(), "hsxy/photo").getAbsolutePath() + File.separator;
	}

	/** Saves the bitmap as name.JPEG in the folder. */
	public static void saveBitmap(Bitmap bm, String name) {
		if (bm == null)
			return;
		try {
			File dir = new File(getDir());
			if (!dir.exists())
				dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Deletes the saved copies. */
	public static void deleteDir() {
		File dir = new File(getDir());
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isFile())
				f.delete();
		}
	}
}
