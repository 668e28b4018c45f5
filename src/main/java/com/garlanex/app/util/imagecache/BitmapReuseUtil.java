package com.garlanex.app.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

public class BitmapReuseUtil {

	/**
	 * BitmapFactory.Options.inBitmap exists from Honeycomb on.
	 */
	public static boolean isBitmapReuseSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Whether candidate can take the decode described by options: from KitKat on any mutable bitmap
	 * with at least as many bytes, before that only one of exactly the same size at sample size 1.
	 */
	public static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
		if (!candidate.isMutable() || candidate.isRecycled()) {
			return false;
		}
		int sampleSize = Math.max(1, options.inSampleSize);
		int width = options.outWidth / sampleSize;
		int height = options.outHeight / sampleSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
			return byteCount <= candidate.getAllocationByteCount();
		}
		return candidate.getWidth() == options.outWidth && candidate.getHeight() == options.outHeight
				&& options.inSampleSize == 1;
	}

	private static int getBytesPerPixel(Bitmap.Config config) {
		if (config == Bitmap.Config.ARGB_8888) {
			return 4;
		} else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
			return 2;
		} else if (config == Bitmap.Config.ALPHA_8) {
			return 1;
		}
		return 4;
	}
}
