package com.model.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.model.CacheHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/** Configuration of the image loader and the display options the screens use. */
public class ImageLoaderConfigs {

	private static DisplayImageOptions.Builder cached() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	/** Plain pictures. */
	public static DisplayImageOptions displayImageOptions = cached().build();
	/** Backgrounds and banners. */
	public static DisplayImageOptions displayImageOptionsBg = cached().build();
	/** Round avatars. */
	public static DisplayImageOptions displayImageOptionsRound = cached().displayer(new RoundedBitmapDisplayer(1000)).build();
	/** Round avatars, resized first. */
	public static DisplayImageOptions displayImageOptionsPreRound = cached().considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(1000)).build();
	/** Service icons with round corners. */
	public static DisplayImageOptions displayImageOptionsRoundServices = cached().displayer(new RoundedBitmapDisplayer(12)).build();
	/** Image codes: never cached, corners of 5. */
	public static DisplayImageOptions displayImageOptionsRoundCenterVerifyimage5 = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(false).displayer(new RoundedBitmapDisplayer(5)).build();
	/** Bills of the pay center. */
	public static DisplayImageOptions displayImageOptionsWaitPayCenter = cached().build();

	public static synchronized void initImageLoader(Context context) {
		ImageLoader loader = ImageLoader.instance();
		if (loader.isInited())
			return;
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(app).threadPoolSize(3)
				.diskCache(new UnlimitedDiskCache(CacheHandler.getSaveWebImageCacheDir(app)))
				.defaultDisplayImageOptions(displayImageOptions).build();
		loader.init(config);
		ImageLoader.mApp = app;
	}

	/** The cached file of the image at url, or null. */
	public static String getImgLocPath(String url) {
		File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
		return file == null ? null : file.getAbsolutePath();
	}
}
