package com.garlanex.app.util.myproject;

import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.garlanex.app.util.file.FileNameUtil;
import com.garlanex.app.util.system.AppContext;

import java.io.File;

/**
 * One image to show: a url downloaded into the file cache, or a local file when
 * isGetImageFromSdCard is set.
 */
public class NetworkPhotoTask {

    private static final String CACHE_FOLDER = "photos";

    public String url;
    public String fileName;
    /**
     * Memory-cache key; null means the key made from the url (or file) and the size.
     */
    public String key;
    public int width;
    public int height;
    public int scalingSize = 1;
    public boolean isGetImageFromSdCard;
    /**
     * When set, the decoded image is turned upright by its EXIF orientation.
     */
    public boolean isRightDirection;
    public OnLoaderImageCallback onLoaderImageCallback;
    public OnLoadImageProgress onLoadImageProgress;

    public interface ClearCallback {
        void clearSuccess(String cacheSize);

        void clearError();
    }

    public static NetworkPhotoTask build() {
        return new NetworkPhotoTask();
    }

    /**
     * The local file of this image: the file itself for a local image, else the cache file of
     * the url. Null when there is neither.
     */
    public String getPhotoName() {
        if (isGetImageFromSdCard) {
            return fileName;
        }
        if (url == null || url.length() == 0) {
            return null;
        }
        return getCacheFile(url).getPath();
    }

    public String getPhotoKey() {
        if (key != null) {
            return key;
        }
        String source = isGetImageFromSdCard ? fileName : url;
        return source + "_" + width + "x" + height;
    }

    public static File getCacheDir() {
        return new File(AppContext.getContext().getCacheDir(), CACHE_FOLDER);
    }

    public static File getCacheFile(String url) {
        return new File(getCacheDir(), FileNameUtil.md5(url));
    }

    /**
     * Deletes the cached image files and empties the memory cache off the main thread, then
     * reports the freed size (formatted, e.g. "2.5 MB") on the main thread. A null callback is
     * allowed.
     */
    public static void clearCache(final ClearCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                long size;
                try {
                    size = deleteFiles(getCacheDir());
                    BitmapCacheManager.BITMAP_CACHE_MANAGER.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                    size = -1;
                }
                final long freed = size;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (freed < 0) {
                            callback.clearError();
                        } else {
                            callback.clearSuccess(Formatter.formatFileSize(AppContext.getContext(), freed));
                        }
                    }
                });
            }
        }).start();
    }

    private static long deleteFiles(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += deleteFiles(file);
            } else {
                size += file.length();
            }
            file.delete();
        }
        return size;
    }
}
