package com.garlanex.app.util.myproject;

import android.graphics.BitmapFactory;
import android.util.Log;

public class Util {

    private static final String TAG = "Util";

    public static void println(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * The larger of the two ratios of the bounds in options to the requested size, rounded up and
     * at least 1. A requested size of 0 or less leaves that side unconstrained.
     */
    public static int getSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth > 0 && options.outWidth > reqWidth) {
            sampleSize = (int) Math.ceil(options.outWidth / (float) reqWidth);
        }
        if (reqHeight > 0 && options.outHeight > reqHeight) {
            sampleSize = Math.max(sampleSize, (int) Math.ceil(options.outHeight / (float) reqHeight));
        }
        return sampleSize;
    }
}
