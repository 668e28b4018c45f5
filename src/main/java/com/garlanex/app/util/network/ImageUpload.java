/*
 * A contract for uploading bitmaps or text under a key and cancelling them by key or all together.
 * Results are reported through UploadListener.
 */
package com.garlanex.app.util.network;

import android.graphics.Bitmap;

/**
 * 图片与文本上传
 */
public interface ImageUpload {

    void uploadBitmap(String key, Bitmap bitmap, UploadListener listener);

    void uploadText(String key, String texts, UploadListener listener);

    void cancel(String key);

    void cancelAll();

    interface UploadListener {

        /**
         * 上传完成：key 为上传后的地址，另带字节数及图片宽高
         */
        void onUpLoadOver(String key, int byteCount, int width, int height);

        void onUploadError();

        void onKeyError();

        void onDataError();
    }
}
