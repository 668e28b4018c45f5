package com.garlanex.app.postereditor.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a JPEG file.
 */
public class BitmapFileWriter {

    /**
     * @param recycle recycle the bitmap once written
     * @return true when the file was written
     */
    public static boolean save(Bitmap bitmap, int quality, String path, boolean recycle) {
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(path);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        } finally {
            FileUtils.closeQuietly(out);
            if (recycle) {
                bitmap.recycle();
            }
        }
        return saved;
    }
}
