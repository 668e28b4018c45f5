package com.garlanex.app.util.myproject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts image files into the file cache under the url they stand for, so the loaders find them
 * there instead of downloading.
 */
public class BitmapDealManager {

    /**
     * Writes the stream to the cache file of url and closes it. A failed write leaves no file.
     */
    public static boolean saveImageToFileCache(InputStream is, String url) {
        File target = NetworkPhotoTask.getCacheFile(url);
        target.getParentFile().mkdirs();
        OutputStream os = null;
        try {
            os = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
            return false;
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Moves the file at path to the cache file of url.
     */
    public static boolean saveImageToFileCacheAndDeleteFromFile(String path, String url) {
        File source = new File(path);
        if (!source.exists()) {
            return false;
        }
        File target = NetworkPhotoTask.getCacheFile(url);
        target.getParentFile().mkdirs();
        if (source.renameTo(target)) {
            return true;
        }
        try {
            boolean saved = saveImageToFileCache(new FileInputStream(source), url);
            if (saved) {
                source.delete();
            }
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
