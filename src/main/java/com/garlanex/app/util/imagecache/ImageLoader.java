package com.garlanex.app.util.imagecache;

import android.graphics.Bitmap;

/**
 * What the network image loaders hand back when they are given a callback.
 */
public class ImageLoader {

	public interface ImageLoadListener {
		/**
		 * The bitmap, or null when it could not be loaded.
		 */
		void onLoadImageOver(Bitmap bitmap);
	}

	/**
	 * Decodes the file scaled down to fit reqWidth x reqHeight and turned upright by its EXIF
	 * orientation.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		return ImageResizer.decodeSampledFile(filename, reqWidth, reqHeight, null);
	}
}
