package com.garlanex.app.util.myproject;

import android.graphics.Bitmap;

/**
 * Called with the local path of the image, or null when nothing was downloaded. The bitmap it
 * returns, if any, is the one shown.
 */
public interface OnLoaderImageCallback {

    Bitmap onCallback(String imagePath);
}
