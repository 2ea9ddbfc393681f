/*
 * execute downloads the URL on a background daemon thread into advertise.tmp in the advertise
 * cache directory. It then renames the file to advertise.jpg and saves the MD5 of the URL in
 * preferences, but only when the rename succeeds. Any failure is just printed.
 */
package com.model;

import android.app.Activity;
import android.content.Context;

import com.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the launch picture into the advertise cache and remembers the MD5 of its URL. */
public class AdvertiseLoader {
	private final Context mContext;

	public AdvertiseLoader(Activity activity) {
		// Keeps the application context rather than the activity, which the background thread
		// outlives.
		mContext = activity.getApplicationContext();
	}

	public void execute(final String url) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					File tmp = new File(CacheHandler.getSaveAdverCacheDir(mContext), "advertise.tmp");
					OutputStream out = new FileOutputStream(tmp);
					byte[] buf = new byte[8192];
					// read blocks for at least one byte into the non-empty buffer and returns -1
					// at the end, so > 0 stops exactly at the end of the stream.
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
					out.close();
					in.close();
					conn.disconnect();
					// Because the download is written under a temporary name first, advertise.jpg
					// is replaced only by a complete download.
					if (tmp.renameTo(new File(CacheHandler.getSaveAdverCacheDir(mContext), "advertise.jpg")))
						SharedPreferenceHandler.saveAdvertisePath(mContext, MD5.getStringMD5String(url));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "AdvertiseLoader");
		t.setDaemon(true);
		t.start();
	}
}
