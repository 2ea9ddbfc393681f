package com.layout.photoalbum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures being picked, shared by the picking screens: drr the file paths, bmp their scaled
 * bitmaps, base64Arr their JPEG base64 for upload; max counts paths already taken (decoded, or
 * passed over when unreadable), imgMaxSize caps how many may be picked.
 */
public class Bimp {

	public static int max = 0;
	public static int imgMaxSize = 9;
	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> base64Arr = new ArrayList<String>();

	/** Longest side of a scaled picture, in pixels. */
	private static final int MAX_SIDE = 1000;

	/**
	 * Decodes the file scaled down to at most MAX_SIDE, appends its JPEG base64 to base64Arr and
	 * returns the bitmap. Camera files and picked files are scaled alike.
	 */
	public static Bitmap revitionImageSize(String path, boolean fromCamera) throws IOException {
		Bitmap bitmap = decode(path, MAX_SIDE);
		base64Arr.add(toBase64(bitmap));
		return bitmap;
	}

	/** The JPEG base64 of the scaled picture at path. */
	public static String getBase64(String path) throws IOException {
		return toBase64(decode(path, MAX_SIDE));
	}

	private static Bitmap decode(String path, int maxSide) throws IOException {
		if (path == null || !new File(path).isFile())
			throw new IOException("no picture at " + path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= maxSide || opts.outHeight / (sample * 2) >= maxSide)
			sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null)
			throw new IOException("not a picture: " + path);
		return bitmap;
	}

	private static String toBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
