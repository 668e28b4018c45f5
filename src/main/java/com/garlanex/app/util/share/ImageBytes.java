package com.garlanex.app.util.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享缩略图的字节处理
 */
public class ImageBytes {

    public static byte[] toBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /**
     * Re-encodes the image at falling quality until it fits in maxSize bytes (the share SDK
     * refuses larger thumbnails); data already small enough is returned as it is.
     */
    public static byte[] compress(byte[] data, int maxSize, Bitmap.CompressFormat format) {
        if (data.length <= maxSize) {
            return data;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return data;
        }
        byte[] result = data;
        for (int quality = 90; quality > 0 && result.length > maxSize; quality -= 10) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(format, quality, out);
            result = out.toByteArray();
        }
        bitmap.recycle();
        return result;
    }
}
