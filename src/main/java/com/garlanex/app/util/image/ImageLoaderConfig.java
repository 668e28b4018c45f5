package com.garlanex.app.util.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Sets up the shared Picasso instance: a disk cache in the app's cache folder, a memory cache and
 * RGB_565 bitmaps.
 */
public class ImageLoaderConfig {

	private static final long DISK_CACHE_SIZE = 50 * 1024 * 1024;

	public static void init(Context context) {
		File cacheDir = new File(context.getCacheDir(), "picasso");
		Picasso picasso = new Picasso.Builder(context)
				.downloader(new OkHttpDownloader(cacheDir, DISK_CACHE_SIZE))
				.memoryCache(new LruCache(context))
				.defaultBitmapConfig(Bitmap.Config.RGB_565)
				.build();
		try {
			Picasso.setSingletonInstance(picasso);
		} catch (IllegalStateException e) {
			// An earlier init in this process already set it.
			e.printStackTrace();
			picasso.shutdown();
		}
	}
}
