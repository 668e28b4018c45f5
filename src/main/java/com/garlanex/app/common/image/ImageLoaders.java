/*
 * Keeps a static registry of ImageLoader instances, keyed by cache name or by an activity's hash
 * code, and creates each one under the app's cache folder on first request. The editor cache gets
 * a FileCacheDownloader sized here, other named caches use Picasso's own disk cache, and activity
 * loaders all share the default folder. release removes a loader from the registry and shuts it
 * down, so the next request for that key builds a new one.
 */
package com.garlanex.app.common.image;

import android.app.Activity;
import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.garlanex.app.util.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaders {
	public static final String DEFAULT_CACHE_NAME = "default";
	public static final String EDITOR_CACHE_NAME = "editor";
	private static Map<String, ImageLoader> loaders;
	
	static long calculateDiskSize(final File dir) {
		long size = 10L << 20; // 10M;
		try {
			final StatFs statFs = new StatFs(dir.getAbsolutePath());
			final long sizeTotal = (long) statFs.getBlockCount() * statFs.getBlockSize();
			// Takes 10% of the volume, clamped to between 20 and 100 MB. For example, a 512 MB
			// volume gives about 51 MB, which is kept as it is.
			size = sizeTotal / 10;
		} catch (final IllegalArgumentException ignored) {
		}
		// Bound inside min/max size for disk cache.
		return Math.max(Math.min(size, 100L << 20), 20L << 20); // min 20M, max 100M
	}
	
	static {
		loaders = new HashMap<String, ImageLoader>();
	}
	
	public static ImageLoader getLoader(final Context context, final String cacheName) {
		ImageLoader imageLoader = ImageLoaders.loaders.get(cacheName);
		if (imageLoader == null) {
			final File cacheFolder = new File(AppConfig.getInstance().getCacheFolder());
			final File cacheDir;
			// A null or empty name uses the cache root itself. HashMap accepts a null key, so null
			// gets its own loader.
			if (!TextUtils.isEmpty(cacheName)) {
				cacheDir = new File(cacheFolder, cacheName);
				cacheDir.mkdirs();				
			} else {
				cacheDir = cacheFolder;
			}
			// -1 selects the OkHttpDownloader branch in PicassoImageLoader.
			imageLoader = ImageLoader.createWithSize(context, cacheDir, EDITOR_CACHE_NAME.equals(cacheName) ? calculateDiskSize(cacheDir) : -1);
			ImageLoaders.loaders.put(cacheName, imageLoader);
		}
		return imageLoader;
	}
	
	public static ImageLoader getActivityLoader(final Context context) {
		if (context instanceof Activity) {
			// Each activity gets its own loader keyed by its hashCode, although all of them store
			// files in the default folder.
			final String cacheName = context.hashCode() + "";
			ImageLoader imageLoader = ImageLoaders.loaders.get(cacheName);
			if (imageLoader == null) {				
				final File cacheFolder = new File(AppConfig.getInstance().getCacheFolder());
				final File cacheDir = new File(cacheFolder, DEFAULT_CACHE_NAME);
				if (!cacheDir.exists()) {					
					cacheDir.mkdirs();
				}
				imageLoader = ImageLoader.create(context, cacheDir);
				ImageLoaders.loaders.put(cacheName, imageLoader);
			}
			return imageLoader;
		}
		throw new IllegalArgumentException("context must be a Activity");
	}
	
	public static void release(final String cacheName) {
		final ImageLoader imageLoader = ImageLoaders.loaders.get(cacheName);
		ImageLoaders.loaders.remove(cacheName);
		if (imageLoader != null) {			
			imageLoader.shutdown();
		}
	}
	
	public static void release(final Context context) {
		// Builds the same key as getActivityLoader, so this releases the loader made for that
		// context.
		release("" + context.hashCode());
	}
}
