package com.garlanex.app.util.myproject;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps in memory by key, up to an eighth of the heap; the least recently used go first.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> mCache;

    public ImageCache() {
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Null for an unknown key, or when the bitmap has been recycled since.
     */
    public Bitmap getCacheItem(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = mCache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            mCache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void addCacheItem(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mCache.put(key, bitmap);
        }
    }

    public void clear() {
        mCache.evictAll();
    }
}
