/*
 * Downloads a URL to a local file over HttpURLConnection and reports progress and the result on
 * the main thread. startLoadImage answers at once when BitmapCacheManager reports the file
 * present; otherwise it stores the task in mTask and runs getBitmapFromNetwork on a new thread.
 * The Asy instance forwards percentages to the task's progress callback. stop sets mCanceled,
 * which the copy loop checks before each read, and close disconnects on a separate thread. mTask,
 * mConnection and mCanceled are shared fields, so a second startLoadImage replaces the task the
 * running thread reads.
 */
package com.garlanex.app.util.myproject;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 使用网络访问下载
 *
 */
public class AccessNetworkV2 implements IAccessNetwork {

    public static final String TAG = "AccessNetworkV2";

    private HttpURLConnection mConnection;
    private boolean mCanceled;
    private Asy mAsy = null;

    public AccessNetworkV2() {
        mAsy = new Asy();
    }

    /**
     * Writes straight into localPath and returns it on success. It returns null for a blank url, a
     * response other than 200, any Throwable, or a cancel before the stream ends.
     */
    @Override
    public String getBitmapFromNetwork(String localPath, String url, AsyPublish asy, int code) {
        InputStream is = null;
        FileOutputStream os = null;
        String filePath = null;
        int percent = -1;
        boolean complete = false;
        if(url == null || url.trim().length() == 0) {
            Util.println("文件破损");
            return null;
        }
        Util.println("开始下载图片:" + url);
        File newDir = new File(localPath);
        if(!newDir.getParentFile().exists()) {
            newDir.getParentFile().mkdirs();
        }
        Log.d(TAG, "保存的文件 ="+newDir);
        try {
            try {
                // A failure here is only printed, because the FileOutputStream below creates or
                // truncates the file anyway.
                newDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            URL _url = new URL(url);
            mConnection = (HttpURLConnection) _url.openConnection();
            mConnection.setReadTimeout(60000);
            mConnection.setConnectTimeout(15000);
            // getContentLength gives -1 when the server sends no length, and in that case no
            // progress is published.
            long totalLength = mConnection.getContentLength();
            int state = mConnection.getResponseCode();
            if(state != HttpURLConnection.HTTP_OK) {
                Log.e(TAG , "code:" + mConnection.getResponseCode() + " of " + url);
                return null;
            }
            is = mConnection.getInputStream();
            os = new FileOutputStream(newDir);
            int read_len = 0;
            byte[] buff = new byte[1024];
            int cur_len = 0;
            do {
                if (mCanceled) {
                    break;
                }
                read_len = is.read(buff);
                if (read_len < 0) {
                    complete = true;
                    break;
                }
                os.write(buff, 0, read_len);
                cur_len += read_len;
                if (totalLength > 0) {
                    // Integer percentage; for example, 512 of 2048 bytes gives 512*100/2048 = 25.
                    percent = (int) (cur_len * 100 / totalLength);
                    asy.publishProgressDevelopment(percent);
                }

            } while (true);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "下载文件失败:" + url, e);
            // Any failure, including a read cut off by close, deletes the partial file.
            if(newDir.exists()) {
                newDir.delete();
            }
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {

                }
            }
        }

        filePath = localPath;
        // percent stays -1 if no length was known; a cancel before the end of the stream and
        // before the last chunk deletes the partial file and returns null.
        if (percent != 100 && !complete && mCanceled) {
            newDir.delete();
            filePath = null;
        }
        return filePath;
    }

    @Override
    public void close() {
        // Nothing happens before the first download, because mConnection is still null then.
        if (mConnection != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    private NetworkPhotoTask mTask;

    /**
     * Runs the download for whatever mTask holds when the thread starts. It posts the resulting
     * path, or null on failure, to the task's callback on the main thread.
     */
    Runnable runnable= new Runnable() {
        @Override
        public void run() {
            String fileName = getBitmapFromNetwork(mTask.getPhotoName(), mTask.url, mAsy, 0);
            if(mTask.onLoaderImageCallback != null){
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        mTask.onLoaderImageCallback.onCallback(fileName);
                    }
                }.sendEmptyMessage(0);
            }
        }
    };
    @Override
    public void startLoadImage(NetworkPhotoTask task) {
        // On a cache hit the callback runs at once on the caller's thread and receives
        // getPhotoName.
        if(BitmapCacheManager.BITMAP_CACHE_MANAGER.isFileExit(task)) {
            if(task.onLoaderImageCallback != null) {
                task.onLoaderImageCallback.onCallback(task.getPhotoName());
            }
            return;
        }
        this.mTask = task;
        new Thread(runnable).start();
    }

    @Override
    public void stop() {
        // The disconnect can make a blocked read throw, which leads to the failure path. Otherwise
        // the loop sees mCanceled before its next read. mCanceled is never cleared, so a later
        // download on this instance stops before its first read, deletes its file and returns
        // null.
        close();
        mCanceled = true;
    }

    @Override
    public boolean isStop() {
        return mCanceled;
    }

    class Asy implements AsyPublish {
        @Override
        public void publishProgressDevelopment(final Integer... values) {
            // Only the first value is used. It is sent as the message number and reaches
            // onProgress with a null second argument.
            if(values != null && values.length > 0) {
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if(mTask.onLoadImageProgress != null) {
                            mTask.onLoadImageProgress.onProgress(msg.what, null);
                        }

                    }
                }.sendEmptyMessage(values[0]);
            }
        }

        @Override
        public boolean isCancel() {
            // Reports the same mCanceled flag that stop sets.
            return mCanceled;
        }
    }
}
