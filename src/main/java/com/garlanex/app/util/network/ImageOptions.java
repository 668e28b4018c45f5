/*
 * Lazily builds one Volley ImageLoader for the whole app. It runs on a request queue made from the
 * application context and keeps an LruCache whose limit is measured in bitmap bytes.
 */
package com.garlanex.app.util.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.garlanex.app.util.system.AppContext;

/**
 * 供 NetworkImageView 使用的共享 ImageLoader
 */
public class ImageOptions {

    private static ImageLoader sImageLoader;

    /**
     * Created on first use, with an in-memory cache of a sixteenth of the heap.
     */
    public static synchronized ImageLoader getImageLoader() {
        // Because the method is synchronized, two threads calling it for the first time at once
        // cannot build two loaders.
        if (sImageLoader == null) {
            // maxMemory is in bytes and sizeOf returns bytes, so both use the same unit; a 256 MB
            // heap, for example, allows 16 MB of bitmaps.
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 16);
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            sImageLoader = new ImageLoader(Volley.newRequestQueue(AppContext.getContext()), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return sImageLoader;
    }
}
