/*
 * Runs the APK download started from the update dialog as a started service, and either downloads
 * the file itself or opens a non-APK link in another app. startUpdate picks the route;
 * onStartCommand runs a DownloadTask, an AsyncTask that streams the file into app storage and
 * publishes progress. The task's callbacks run on the main thread and forward progress and the
 * finished path to the UpdateHelper singleton, then stop the service. A second route through
 * DownloadManager and DownloadCompleteReceiver shares the downloadId and downloadManager fields,
 * and onDestroy unregisters that receiver.
 */
package com.garlanex.app.util.update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garlanex.app.util.io.IoUtil;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.toast.ToastUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    private static final String ACTION_DOWNLOAD_APK = "com.garlanex.app.common.service.action.DOWNLOAD_APK";
    private static final String EXTRA_URL = "com.garlanex.app.common.service.extra.URL";
    private static final String EXTRA_NAME = "com.garlanex.app.common.service.extra.NAME";

    private DownloadCompleteReceiver downloadReceiver;
    private long downloadId;
    private DownloadManager downloadManager;

    /**
     * A null url does nothing; a url ending in .apk is downloaded by this service, and any other
     * url is opened with ACTION_VIEW in whatever app handles it.
     */
    public static void startUpdate(Context context, String url,String name) {
        if (url != null) {
            if (url.endsWith(".apk")) {
                ToastUtil.makeToast("正在下载安装包");
                Intent intent = new Intent(context, UpdateService.class);
                intent.setAction(ACTION_DOWNLOAD_APK);
                intent.putExtra(EXTRA_URL, url);
                intent.putExtra(EXTRA_NAME,name);
                context.startService(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context, not from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the download action is handled; a null intent, as on a service restart, starts
        // nothing.
        if (intent != null && ACTION_DOWNLOAD_APK.equals(intent.getAction())) {
            final String url = intent.getStringExtra(EXTRA_URL);
            final String name = intent.getStringExtra(EXTRA_NAME);
            startDownload(url,name);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(String url,String name) {
        downloadApk(url,name);
    }


    private void downloadApk(String url,String name) {
        // The start notification must come first, because it sets the notification id without
        // which progress and install notifications are skipped.
        UpdateHelper.getInstance().showStartNotification();
        DownloadTask task = new DownloadTask() {
            @Override
            protected void onPostExecute(String file) {
                onDownloadComplete(file);
                // The service stops after each finished task, whether the download succeeded or
                // returned null.
                stopSelf();
            }

            @Override
            protected void onProgressUpdate(Float... values) {
                onProgress(values);
            }

            protected void onDownloadComplete(String file) {
                // A null path means the download failed, so nothing is installed.
                if (file != null) {
                    UpdateHelper.getInstance().installApk(file);
                }
            };

            protected void onProgress(Float... values) {
                // The three values arrive in the order published by downloadFile: percent done,
                // seconds remaining, bytes per second.
                int progress = values[0].intValue();
                float remain = values[1];
                float speed = values[2];
                Log.i("UpdateService", "progress=" + progress + ", remain=" + remain
                        + ", speed=" + speed);
                UpdateHelper.getInstance().showProgressNotification(progress, remain, speed);
            };
        };
        task.execute(url,name);
    }

    @Override
    public void onDestroy() {
        // Only set when enqueueDownload registered a receiver; a failure to unregister is logged
        // and ignored.
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    /**
     * Static, so the task holds no reference to the service; callers subclass it to receive
     * progress and the result.
     */
    static class DownloadTask extends AsyncTask<String, Float, String> {
        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected String downloadFile(String... params) {
            String url = params[0];
            String name = params[1];
            // The file goes under an update folder in internal app storage, named by the second
            // parameter.
            String cacheDir = AppContext.getContext().getFilesDir()+"/update";
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, name);
            InputStream is = null;
            FileOutputStream os = null;
            HttpURLConnection conn = null;
            try {
                URL u = new URL(url);
                conn = (HttpURLConnection) u.openConnection();
                conn.connect();
                // getContentLength returns -1 when the server sends no length, which disables
                // progress reporting below.
                long total = conn.getContentLength();
                is = conn.getInputStream();
                os = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                long millis = 0;
                long last = System.currentTimeMillis();
                long readTotal = 0;
                long readSinceLast = 0;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = is.read(buffer)) > 0) {
                    if (isCancelled()) {
                        break;
                    }
                    os.write(buffer, 0, len);
                    readTotal += len;
                    readSinceLast += len;
                    millis = System.currentTimeMillis() - last;
                    // Progress is published at most about every 500 ms and only with a known
                    // length; example: total 10,000,000 bytes, 2,500,000 read, 600,000 of them in
                    // the last 600 ms give speed 1,000,000 bytes/s, remain 7.5 s and progress 25.
                    if (millis > 500 && total > 0) {// 进度更新间隔
                        float speed = readSinceLast * 1000f / millis;
                        float remain = (total - readTotal) / speed;
                        // 100 * readTotal is computed as a long before the cast, so it cannot
                        // overflow int for large files.
                        float progress = (float) (100 * readTotal) / total;
                        publishProgress(progress, remain, speed);
                        last = System.currentTimeMillis();
                        readSinceLast = 0;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Returning null on any IOException tells onPostExecute the download failed; the
                // finally block still closes streams and the connection.
                return null;
            } finally {
                IoUtil.closeQuietly(os);
                IoUtil.closeQuietly((Closeable) is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return file.getAbsolutePath();
        }
    }


    /**
     * Acts only on a completion broadcast whose id equals downloadId, so other apps' downloads are
     * ignored.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                DownloadManager dm = downloadManager;
                if (dm == null) {
                    // Falls back to the system DownloadManager when this service never set the
                    // field.
                    dm = (DownloadManager) getSystemService(android.content.Context.DOWNLOAD_SERVICE);
                }
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if(id == downloadId){
                    if (Build.VERSION.SDK_INT >= 11) {
                        Uri uri = dm.getUriForDownloadedFile(id);
                        Log.d("UpdateReceiver", "uri="+uri);
                        // The downloaded file's URI path is handed to installApk, which checks
                        // that the file exists.
                        UpdateHelper.getInstance().installApk(uri.getPath());
                    }
                    stopSelf();
                }
            }
        }
    }

    /**
     * Queues the download with the system DownloadManager instead of streaming it here; the
     * returned id is kept so the receiver can match the completion broadcast.
     */
    private void enqueueDownload(String url,String name) {
        downloadManager = (DownloadManager) getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Both Wi-Fi and mobile networks are allowed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        if (Build.VERSION.SDK_INT >= 11) {
            // 设置下载时和下载完成时显示通知栏
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // 允许在下载记录中显示
        request.setVisibleInDownloadsUi(true);
        // 设置下载地址保存路径。
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, name);

        downloadId = downloadManager.enqueue(request);

        downloadReceiver = new DownloadCompleteReceiver();
        // Registered after enqueue, so downloadId is set before any completion broadcast can be
        // matched; onDestroy unregisters it.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
