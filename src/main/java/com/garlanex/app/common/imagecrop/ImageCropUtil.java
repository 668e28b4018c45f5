/*
 * Decodes an image from a content Uri in two passes. The first pass reads only its size. The
 * second decodes it with a power-of-two sample size that brings the chosen side within the limit.
 * Both passes open a new stream through decode, which logs I/O, permission and out-of-memory
 * failures and turns them into null.
 */
package com.garlanex.app.common.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ImageCropUtil {

    private static final String TAG = "ImageCropUtil";

    private ImageCropUtil() {
    }

    /**
     * Decodes the image at uri, sampled down by powers of two until its longer side (the shorter
     * one when useMin is set) is at most maxSideLength. The image's own size is written into
     * originalBounds. Null when the image cannot be read.
     */
    public static Bitmap cropImage(Uri uri, Context context, int maxSideLength, Rect originalBounds, boolean useMin) {
        if (uri == null || context == null || maxSideLength <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the size fields are filled and no bitmap is allocated, so
        // the null this pass returns is not needed.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // A failed first pass leaves the size non-positive, so this one check covers unreadable
        // and missing images.
        if (width <= 0 || height <= 0) {
            return null;
        }
        if (originalBounds != null) {
            originalBounds.set(0, 0, width, height);
        }
        int side = useMin ? Math.min(width, height) : Math.max(width, height);
        int sampleSize = 1;
        // A 4000x3000 image with a limit of 1024 and useMin false tests 4000, 2000, then 1000, so
        // sampleSize ends at 4 and the decoder gives about 1000x750.
        while (side / sampleSize > maxSideLength) {
            sampleSize <<= 1;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        // Asks for a bitmap that can be changed after decoding.
        decodeOptions.inMutable = true;
        return decode(context, uri, decodeOptions);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, which is treated like an unreadable image.
            return is == null ? null : BitmapFactory.decodeStream(is, null, options);
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            Log.e(TAG, "cropImage:uri=" + uri, e);
            return null;
        } finally {
            // The stream is closed on every path; a failed close is ignored because decoding is
            // already over.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
