package com.garlanex.app.util.myproject;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.garlanex.app.view.homepage.RecyclingImageView;

/**
 * An ImageView that shows the image of a NetworkPhotoTask: from memory, from its local file, or
 * downloaded into the file cache first. A new task replaces the one still loading.
 */
public class ImageViewNetwork extends RecyclingImageView {

    private NetworkPhotoTask mTask;
    private IAccessNetwork mAccessNetwork;

    public ImageViewNetwork(Context context) {
        super(context);
    }

    public ImageViewNetwork(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewNetwork(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageParams(final NetworkPhotoTask task) {
        stopTask();
        if (task == null) {
            return;
        }
        mTask = task;
        // A task with its own callback always goes through it, so the callback hears of every load
        if (task.onLoaderImageCallback == null) {
            Bitmap bitmap = BitmapCacheManager.BITMAP_CACHE_MANAGER.getmImageCache().getCacheItem(task.getPhotoKey());
            if (bitmap != null) {
                setImageBitmap(bitmap);
                return;
            }
        }
        if (task.isGetImageFromSdCard) {
            showImage(task, task.getPhotoName());
            return;
        }
        final IAccessNetwork network = new AccessNetwork();
        NetworkPhotoTask download = NetworkPhotoTask.build();
        download.url = task.url;
        download.onLoadImageProgress = task.onLoadImageProgress;
        download.onLoaderImageCallback = new OnLoaderImageCallback() {
            @Override
            public Bitmap onCallback(String imagePath) {
                TaskQueue.TASK_QUEUE.removeTask(getContext(), network);
                // A stopped or replaced task shows nothing
                if (mTask != task) {
                    return null;
                }
                mAccessNetwork = null;
                return showImage(task, imagePath);
            }
        };
        mAccessNetwork = network;
        TaskQueue.TASK_QUEUE.addTask(getContext(), network, download);
    }

    private Bitmap showImage(NetworkPhotoTask task, String imagePath) {
        Bitmap bitmap;
        if (task.onLoaderImageCallback != null) {
            bitmap = task.onLoaderImageCallback.onCallback(imagePath);
        } else {
            bitmap = BitmapCacheManager.BITMAP_CACHE_MANAGER.getNativeBitmap(task);
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
        return bitmap;
    }

    /**
     * Stops the download still running for this view, if any.
     */
    public void stopTask() {
        if (mAccessNetwork != null) {
            mAccessNetwork.stop();
            TaskQueue.TASK_QUEUE.removeTask(getContext(), mAccessNetwork);
            mAccessNetwork = null;
        }
        mTask = null;
    }
}
