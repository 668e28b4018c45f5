/*
 * Reports the loading progress of the image at a url.
 */
package com.garlanex.app.util.myproject;

public interface OnLoadImageProgress {

    void onProgress(int progress, String url);
}
