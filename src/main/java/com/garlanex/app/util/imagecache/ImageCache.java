package com.garlanex.app.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A memory cache of decoded bitmaps. Mutable bitmaps it drops are kept softly, so later decodes can
 * reuse their memory.
 */
public class ImageCache {
	private final LruCache<String, Bitmap> mMemoryCache;
	private final Set<SoftReference<Bitmap>> mReusableBitmaps =
			Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

	/**
	 * @param maxSize the most bytes the cache holds
	 */
	public ImageCache(int maxSize) {
		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				if (BitmapReuseUtil.isBitmapReuseSupported() && oldValue.isMutable()) {
					mReusableBitmaps.add(new SoftReference<Bitmap>(oldValue));
				}
			}
		};
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : mMemoryCache.get(key);
	}

	/**
	 * A dropped bitmap that can hold the decode described by options, taken out of the reusable
	 * set; null if there is none.
	 */
	public Bitmap getReusableBitmap(BitmapFactory.Options options) {
		synchronized (mReusableBitmaps) {
			Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
			while (iterator.hasNext()) {
				Bitmap item = iterator.next().get();
				if (item == null || !item.isMutable() || item.isRecycled()) {
					iterator.remove();
				} else if (BitmapReuseUtil.canUseForInBitmap(item, options)) {
					iterator.remove();
					return item;
				}
			}
		}
		return null;
	}
}
