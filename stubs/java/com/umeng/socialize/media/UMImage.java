// Stand-in for UMeng share's image media (a URL, a file, a bitmap or a resource).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage extends BaseMediaObject {

    public enum CompressStyle {
        QUALITY
    }

    public CompressStyle compressStyle;

    private final String mSource;

    public UMImage(Context context, String urlOrPath) {
        mSource = urlOrPath;
    }

    public UMImage(Context context, File file) {
        mSource = file == null ? null : file.getAbsolutePath();
    }

    public UMImage(Context context, Bitmap bitmap) {
        mSource = null;
    }

    public UMImage(Context context, int resId) {
        mSource = null;
    }

    /**
     * The URL or file path of the image; a bitmap or a resource has none.
     */
    @Override
    public String toShareText() {
        return mSource;
    }
}
