package com.model.image;

import android.content.Context;
import android.widget.ImageView;

import com.model.Task;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** The app's image loader: universal-image-loader with the app's configuration. */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
	private static ImageLoader instance;
	/** The Application the loader was configured for. */
	static Context mApp;

	protected ImageLoader() {
	}

	/** The loader, configured for the running application on first use. */
	public static synchronized ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		Context app = Task.getApplicationContext();
		if (app != null && app != mApp) {
			// a new Application (a new process, or a new test) gets its own caches
			if (instance.isInited())
				instance.destroy();
			ImageLoaderConfigs.initImageLoader(app);
		}
		return instance;
	}

	static ImageLoader instance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	/** Loads the image into the caches only. */
	public void displayImage(String uri) {
		if (uri == null || uri.length() == 0)
			return;
		loadImage(uri, ImageLoaderConfigs.displayImageOptions, null);
	}

	/** Shows the image of uri, with resId while loading and when it fails. */
	public void displayImage(String uri, ImageView imageView, int resId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(ImageLoaderConfigs.displayImageOptions)
				.showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId).build();
		displayImage(uri, imageView, options);
	}
}
