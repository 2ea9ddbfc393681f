package com.layout.photoalbum;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks pictures from the system picker and appends their file paths to Bimp.drr, up to
 * Bimp.imgMaxSize in all; answers RESULT_OK when at least one was added.
 */
public class PhotoAlbumActivity extends Activity {

	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			return;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, Bimp.imgMaxSize - Bimp.drr.size() > 1);
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int added = 0;
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
			ClipData clip = data.getClipData();
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount(); i++)
					added += add(clip.getItemAt(i).getUri());
			} else {
				added += add(data.getData());
			}
		}
		setResult(added > 0 ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	/** Adds the picture at uri as a file path; a content uri is copied into the cache first. */
	private int add(Uri uri) {
		if (uri == null || Bimp.drr.size() >= Bimp.imgMaxSize)
			return 0;
		try {
			String path;
			if ("file".equals(uri.getScheme())) {
				path = uri.getPath();
			} else {
				File dir = new File(getCacheDir(), "album");
				dir.mkdirs();
				File file = new File(dir, System.currentTimeMillis() + "_" + Bimp.drr.size() + ".jpg");
				InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
				out.close();
				path = file.getAbsolutePath();
			}
			Bimp.drr.add(path);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
