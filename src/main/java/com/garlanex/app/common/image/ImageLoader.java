/*
 * Front end for loading images into views or callbacks, with one Picasso-based implementation
 * built by the static factories. The factories choose the disk cache. A positive size gets
 * FileCacheDownloader with that limit; a size of 0 or less gets Picasso's OkHttpDownloader, sized
 * from the volume's total space. Both use an in-memory LRU sized from the heap class. Requests are
 * tagged by URL unless a tag is given, so cancelRequests can stop them, and PNG URLs decode with
 * alpha while others use RGB_565. With a null cache folder, or after shutdown, there is no Picasso
 * instance and requests are ignored.
 */
package com.garlanex.app.common.image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlanex.app.util.io.FileUtil;
import com.garlanex.app.util.log.Logger;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class ImageLoader {
	public static interface BitmapCallback {
		public void onBitmapLoaded(Bitmap bitmap);
	}
	
	/**
	 * Per-request settings in which zero, false and null mean not set: no resize, no rounding, no
	 * placeholder or error image, the memory cache in use, and fading on.
	 */
	public static class DisplayOptions {
		public Bitmap.Config config;
		public int resizeWidth;
		public int resizeHeight;
		public int cornerRadius;
		/**
		 * When set, the result is neither read from nor stored in the memory cache.
		 */
		public boolean noCache;
		public int placeholderResId;
		public int errorResId;
		public boolean noFade;
	}
	
	public static final DisplayOptions defaultOptions;
	private Context appContext;
	
	static {
		defaultOptions = new DisplayOptions();
		// The default options turn the memory cache off and leave every other field unset.
		defaultOptions.noCache = true;
	}

	public static ImageLoader create(final Context context, final File cacheDir) {
		// create always passes a size of at least 10 MB, so it always takes the
		// FileCacheDownloader path.
		return new PicassoImageLoader(cacheDir, context, calculateDiskCacheSize(cacheDir));
	}
	
	public static ImageLoader createWithSize(final Context context, final File cacheDir, final long diskSize) {
		// A diskSize of 0 or less selects the OkHttpDownloader path, which computes its own size
		// with calculateDiskCacheSize.
		return new PicassoImageLoader(cacheDir, context, diskSize);
	}
	
	static long calculateDiskCacheSize(final File dir) {
		long size = 10L << 20; // 10M;
		try {
			StatFs statFs = new StatFs(dir.getAbsolutePath());
			long sizeTotal = (long) statFs.getBlockCount() * statFs.getBlockSize();
			// Takes 2% of the volume holding dir. Example: a 32 GB volume gives about 655 MB,
			// capped to 100 MB, and a 256 MB volume gives about 5 MB, raised to 10 MB. If StatFs
			// rejects the path, the 10 MB starting value is returned.
			size = sizeTotal / 50;
		} catch (final IllegalArgumentException ignored) {
		}
		// Bound inside min/max size for disk cache.
		return Math.max(Math.min(size, 100L << 20), 10L << 20); // min 10M, max
																// 100M
	}
	
	static int calculateMemoryCacheSize(final Context context) {
		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
		// The memory class is in megabytes, and the result is a fifteenth of it in bytes. For
		// example, 192 gives 13,421,772 bytes, about 12.8 MB.
		int memoryClass = am.getMemoryClass();
		// When the app requests a large heap, half of the large memory class replaces the normal
		// class.
		if (largeHeap && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			memoryClass = am.getLargeMemoryClass() / 2;
		}
		// Target 1/15 of the available heap.
		return memoryClass * 1024 * 1024 / 15;
	}

	public ImageLoader(final Context appContext, final File cacheDir) {
		// Keeping only the application context means the loader never holds on to an Activity.
		this.appContext = appContext.getApplicationContext();
	}
	
	public void displayImage(final String url, final ImageView imageView) {
		final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		if (layoutParams != null) {
			// MATCH_PARENT and WRAP_CONTENT are negative, so those dimensions fall back to the
			// measured size, which is 0 before the first layout. When both end up 0, the image
			// isn't resized. With no layout params, nothing is loaded.
			displayImageResized(url, imageView, layoutParams.width < 0 ? imageView.getMeasuredWidth() : layoutParams.width, layoutParams.height < 0 ? imageView.getMeasuredHeight() : layoutParams.height);
		}
	}

	public void load(final String url, final ImageView imageView) {
		displayImage(url, imageView);
	}

	public void load(final String url, final ImageView imageView, final int w, final int h) {
		displayImageResized(url, imageView, w, h);
	}

	public abstract void displayImageResized(final String url, final ImageView imageView, final int w, final int h);
	public abstract void displayImageWithOptions(String url, final ImageView ivBackground, DisplayOptions options);
	public abstract void loadBitmap(final String url, final int width, final int height, BitmapCallback callback);
	public abstract void loadBitmapTagged(final String url, final String tag, final int width, final int height, Target target);
	public abstract void displayCroppedImage(final String url, final ImageView imageView, final int width, final int maxHeight);
	public abstract void cancelRequests(final String url);
	public abstract void shutdown();
	
	private static class PicassoImageLoader extends ImageLoader {
		private Picasso picasso;
		private boolean customDiskCache;
		// Picasso keeps targets only weakly, so pending ones are held here until they complete.
		private final Set<Target> pendingTargets = Collections.synchronizedSet(new HashSet<Target>());
		
		PicassoImageLoader(final File cacheDir, final Context appContext, final long cacheSize) {
			super(appContext, cacheDir);
			// Without a cache folder, picasso stays null and every request is ignored.
			if (cacheDir != null) {
				FileUtil.ensureDirectory(cacheDir);
				if (cacheSize <= 0) {
					final long diskCacheSize = calculateDiskCacheSize(cacheDir);
					final Downloader downloader = new OkHttpDownloader(cacheDir, diskCacheSize);
					this.picasso = new Picasso.Builder(appContext).downloader(downloader).defaultBitmapConfig(Bitmap.Config.RGB_565).loggingEnabled(false)
							.memoryCache(new LruCache(calculateMemoryCacheSize(appContext))).listener(new Picasso.Listener() {
								@Override
								public void onImageLoadFailed(final Picasso picasso, final Uri uri, final Exception exception) {
									Logger.warn("ImageLoader", "onImageLoadFailed:uri=" + uri, exception);
								}
							}).build();
				} else {
					// The two branches differ only in their downloader, and this flag records that
					// the file-based one was chosen.
					this.customDiskCache = true;
					final Downloader downloader = new FileCacheDownloader(cacheDir, cacheSize);
					this.picasso = new Picasso.Builder(appContext).downloader(downloader).defaultBitmapConfig(Bitmap.Config.RGB_565).loggingEnabled(false)
							.memoryCache(new LruCache(calculateMemoryCacheSize(appContext))).listener(new Picasso.Listener() {
								@Override
								public void onImageLoadFailed(final Picasso picasso, final Uri uri, final Exception exception) {
									Logger.warn("ImageLoader", "onImageLoadFailed:uri=" + uri, exception);
								}
							}).build();
				}
			}
		}
		
		@Override
		public void displayImageResized(final String url, final ImageView imageView, final int w, final int h) {
			if (this.picasso != null) {
				// Fresh options leave noCache false, unlike defaultOptions, so resized loads use
				// the memory cache.
				final DisplayOptions options = new DisplayOptions();
				options.resizeHeight = h;
				options.resizeWidth = w;
				displayImageWithOptions(url, imageView, options);
			}
		}

		@Override
		public void displayImageWithOptions(final String url, final ImageView imageView, final DisplayOptions options) {
			Log.i("ImageLoader", "loadImage:url=" + url);
			if (this.picasso != null) {
				if (TextUtils.isEmpty(url)) {
					// An empty URL cancels any pending request for the view and clears its image.
					this.picasso.cancelRequest(imageView);
					imageView.setImageResource(0);
				} else {
					// The config is chosen in this order: options.config if given, else ARGB_8888
					// for URLs ending in .png, else RGB_565.
					Bitmap.Config config = Bitmap.Config.RGB_565;
					if (options != null && options.config != null) {
						config = options.config;
					} else if (url.endsWith(".png")) {
						config = Bitmap.Config.ARGB_8888;
					}
					// Tagging by URL lets cancelRequests(url) cancel every request for that
					// address.
					RequestCreator rc = this.picasso.load(url).tag(url).config(config);
					int pw = 0;
					int ph = 0;
					if (options != null) {
						if (options.noFade) {
							rc.noFade();
						}
						pw = options.resizeWidth;
						ph = options.resizeHeight;
						if (options.noCache) {
							rc.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
						}
						if (options.cornerRadius != 0) {
							rc.transform(new RoundedBitmapTransformation(options.cornerRadius, 0));
						}
						if (options.placeholderResId != 0) {
							rc.placeholder(options.placeholderResId);
						}
						if (options.errorResId != 0) {
							rc.error(options.errorResId);
						}
					}
					// Resizing applies when either side is positive, and a 0 on the other side
					// lets Picasso keep the aspect ratio. Only CENTER_CROP and CENTER_INSIDE map
					// to Picasso scaling; other scale types get a plain resize.
					if (ph > 0 || pw > 0) {
						rc.resize(pw, ph);
						switch (imageView.getScaleType()) {
						case CENTER_CROP:
							rc.centerCrop();
							break;
						case CENTER_INSIDE:
							rc.centerInside();
							break;
						}
					}
					rc.into(imageView);
				}
			}
		}
		
		// Cuts the bitmap to at most maxHeight pixels from the top.
		private static class CropTransformation implements Transformation {
			private String cacheKey;
			private int maxHeight;
			
			public CropTransformation(final String url, final int maxHeight) {
				this.cacheKey = url;
				this.maxHeight = maxHeight;
			}

			@Override
			public Bitmap transform(final Bitmap source) {
				// A maxHeight of 0 or less, or at least the source height, returns the source
				// itself. Otherwise a full-width slice is cut from the top. Example: an 800 px
				// tall source with maxHeight 300 keeps rows 0 to 299.
				return this.maxHeight <= 0 || this.maxHeight >= source.getHeight() ? source
						: Bitmap.createBitmap(source, 0, 0, source.getWidth(), this.maxHeight);
			}

			@Override
			public String key() {
				// The key is the URL alone, so crops of one URL with different maxHeight values
				// share a key.
				return this.cacheKey;
			}
		}
		
		@Override
		public void displayCroppedImage(final String url, final ImageView imageView, final int width, final int maxHeight) {
			if (this.picasso != null) {
				if (TextUtils.isEmpty(url)) {
					this.picasso.cancelRequest(imageView);
					imageView.setImageResource(0);
				} else {
					// A height of 0 scales to the given width and keeps the aspect ratio,
					// onlyScaleDown leaves smaller images at their own size, and results bypass
					// the memory cache.
					final RequestCreator rc = this.picasso.load(url).resize(width, 0).tag(url).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).onlyScaleDown();
					rc.transform(new CropTransformation(url, maxHeight)).into(imageView);
				}
			}
		}
		
		@Override
		public void loadBitmap(final String url, final int width, final int height, final BitmapCallback callback) {
			if (!TextUtils.isEmpty(url) && this.picasso != null) {
				Bitmap.Config config = Bitmap.Config.RGB_565;
				Log.d("ImageLoader", "loadImage:url=" + url + ", w=" + width + ", h=" + height);
				if (url.endsWith(".png")) {
					config = Bitmap.Config.ARGB_8888;
				}
				// With NO_STORE, a load may be served from the memory cache, but its result isn't
				// added to it.
				final RequestCreator rc = this.picasso.load(url).memoryPolicy(MemoryPolicy.NO_STORE).tag(url).config(config);
				if (height > 0 || width > 0) {
					rc.resize(width, height);
				}
				// The anonymous target stays in pendingTargets until the load finishes or fails,
				// and is then removed.
				final Target target = new Target() {
					@Override
					public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
						pendingTargets.remove(this);
						callback.onBitmapLoaded(bitmap);
					}

					@Override
					public void onBitmapFailed(final Drawable errorDrawable) {
						pendingTargets.remove(this);
						callback.onBitmapLoaded(null);
					}

					@Override
					public void onPrepareLoad(final Drawable placeHolderDrawable) {
						// The callback also receives null before the load starts and on failure,
						// so it must accept null and may be called twice for one request.
						callback.onBitmapLoaded(null);
					}
				};
				pendingTargets.add(target);
				rc.into(target);
			}
		}
		
		@Override
		public void loadBitmapTagged(final String url, final String tag, final int width, final int height, final Target target) {
			if (!TextUtils.isEmpty(url) && this.picasso != null) {
				Bitmap.Config config = Bitmap.Config.RGB_565;
				Log.d("ImageLoader", "loadImage:url=" + url + ", w=" + width + ", h=" + height);
				if (url.endsWith(".png")) {
					config = Bitmap.Config.ARGB_8888;
				}
				// The request is tagged with the caller's tag, so cancelRequests(tag) cancels it.
				// The target isn't added to pendingTargets, so the caller has to keep it
				// reachable.
				final RequestCreator rc = this.picasso.load(url).memoryPolicy(MemoryPolicy.NO_STORE).tag(tag).config(config);
				if (height > 0 || width > 0) {
					rc.resize(width, height);
				}
				rc.into(target);
			}
		}

		@Override
		public void cancelRequests(final String url) {
			if (this.picasso != null) {
				this.picasso.cancelTag(url);
			}
		}

		@Override
		public void shutdown() {
			if (this.picasso != null) {
				this.picasso.shutdown();
				Log.i("PicassoImageLoader", "close");
			}
			// picasso is set to null even when it already was, so every later request on this
			// loader is ignored.
			this.picasso = null;
		}

	}
}
