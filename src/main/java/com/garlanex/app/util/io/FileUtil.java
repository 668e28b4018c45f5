/*
 * Small file helpers: deleting a path, making a directory, and saving a bitmap either as a JPEG
 * file in a folder or into the device's media store; the folder form makes the folder first and
 * closes its stream through IoUtil.closeQuietly.
 */
package com.garlanex.app.util.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * Deletes the file at path if there is one.
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        // False both when nothing is at the path and when the delete fails.
        return file.exists() && file.delete();
    }

    public static boolean ensureDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Writes the bitmap as a JPEG named fileName into the folder dir, made if needed.
     */
    public static boolean saveBitmap(String dir, String fileName, Bitmap bitmap) {
        if (dir == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File folder = new File(dir);
        // The result is ignored; if the folder cannot be made, opening the stream throws an
        // IOException and false is returned.
        ensureDirectory(folder);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(new File(folder, fileName));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtil.closeQuietly(os);
        }
    }

    /**
     * Adds the bitmap to the phone's pictures.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        // The current time in milliseconds is both the title and the description of the inserted
        // image.
        String title = String.valueOf(System.currentTimeMillis());
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title) != null;
    }
}
