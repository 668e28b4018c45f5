package com.garlanex.app.util.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Base of the image decoders: holds the resources and the cache whose bitmaps may be reused.
 */
public abstract class ImageWorker {
	protected Resources resources;
	private ImageCache mImageCache;

	protected ImageWorker(Context context) {
		resources = context.getResources();
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	/**
	 * Null until setImageCache is called; decoding then reuses no bitmaps.
	 */
	public ImageCache getImageCache() {
		return mImageCache;
	}

	/**
	 * Decodes the bitmap that data stands for.
	 */
	protected abstract Bitmap processBitmap(Object data, int width, int height);
}
