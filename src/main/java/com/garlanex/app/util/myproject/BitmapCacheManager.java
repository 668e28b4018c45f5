package com.garlanex.app.util.myproject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garlanex.app.util.imagecache.ImageResizer;

import java.io.File;

/**
 * The images of the NetworkPhotoTasks: in memory, and as files in the file cache.
 */
public class BitmapCacheManager {

    public static final BitmapCacheManager BITMAP_CACHE_MANAGER = new BitmapCacheManager();

    private final ImageCache mImageCache = new ImageCache();

    private BitmapCacheManager() {
    }

    public ImageCache getmImageCache() {
        return mImageCache;
    }

    public boolean isFileExit(NetworkPhotoTask task) {
        String path = task.getPhotoName();
        return path != null && new File(path).exists();
    }

    /**
     * The task's bitmap from memory, else decoded from its local file at the task's size (and then
     * kept in memory). Null when neither exists.
     */
    public Bitmap getNativeBitmap(NetworkPhotoTask task) {
        Bitmap bitmap = mImageCache.getCacheItem(task.getPhotoKey());
        if (bitmap != null || !isFileExit(task)) {
            return bitmap;
        }
        String path = task.getPhotoName();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Util.getSampleSize(options, task.width, task.height) * Math.max(1, task.scalingSize);
        options.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap != null && task.isRightDirection) {
            bitmap = ImageResizer.rotateBitmapByExif(path, bitmap);
        }
        mImageCache.addCacheItem(task.getPhotoKey(), bitmap);
        return bitmap;
    }

    public void clear() {
        mImageCache.clear();
    }
}
