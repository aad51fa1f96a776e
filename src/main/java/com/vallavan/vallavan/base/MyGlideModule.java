/*
 * Sets Glide to decode images as RGB_565 and to keep its disk cache in a vallavan folder on
 * external storage. When that storage is not usable it falls back to the system root directory.
 * The folder path is kept in the public static appCacher.
 */
package com.vallavan.vallavan.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class MyGlideModule implements GlideModule {
	public static String appCacher;

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// 1024^3 = 1073741824, which is below Integer.MAX_VALUE, so the int cast below keeps the
		// exact value.
		long diskCacheSize = 1024 * 1024 * 1024; // 1GB
		appCacher =getDiskCacheDir();
		appCacher =appCacher + "/vallavan/";
		// Only the image subfolder is created here; Glide is given the vallavan folder itself as
		// the cache directory.
		File filecache = new File(appCacher + "image");
		if (!filecache.exists()) {
			filecache.mkdirs();
		}
		builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
		builder.setDiskCache(new DiskLruCacheFactory(appCacher, (int) diskCacheSize));

	}

	@Override
	public void registerComponents(Context context, Glide glide) {

	}

	@SuppressLint("NewApi")
	public String getDiskCacheDir() {
		String cachePath = null;
		// External storage is used when it is mounted, or when it is built in rather than
		// removable.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			cachePath = Environment.getRootDirectory().getAbsolutePath();
		}
		return cachePath;
	}
}
