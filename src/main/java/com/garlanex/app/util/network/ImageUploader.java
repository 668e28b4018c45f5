/*
 * Upload entry point whose static members delegate to the OssUploadService singleton. getOssClient
 * returns that singleton as the ImageUpload to use, and stopAll forwards to its stopAll. Instances
 * also implement ImageUpload themselves and own a main-thread Handler.
 */
package com.garlanex.app.util.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.garlanex.app.common.platform.oss.OssUploadService;

public class ImageUploader implements ImageUpload {

    /**
     * Bound to the main looper, so any message posted to it is handled on the UI thread whatever
     * thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Returns the OssUploadService singleton, not an ImageUploader.
     */
    @Deprecated
    public static ImageUpload getOssClient() {
        return OssUploadService.getInstance();
    }


    private void initUploadTask() {

    }

    private void cancelUpload() {

    }

    private void retryUpload() {

    }

    @Override
    public void cancel(String localUrl) {

    }

    @Override
    public void uploadBitmap(final String localUrl, Bitmap post, ImageUpload.UploadListener uploadListener) {

    }

    private boolean isCancelled() {
        return false;
    }

    @Override
    public void uploadText(String localUrl, String post, final ImageUpload.UploadListener uploadListener) {

    }

    @Override
    public void cancelAll() {

    }

    public static void stopAll() {
        OssUploadService.getInstance().stopAll();
    }
}
