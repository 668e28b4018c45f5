/*
 * Checks for a newer app release, asks the user about it, and reports download and install
 * progress through notifications. checkForUpdate and checkUpdateConfig either reuse a held
 * UpdateInfo, re-parse a config cached in preferences for up to two hours, or fetch a fresh one in
 * the background. parseUpdateConfig turns the JSON into UpdateInfo and calls the registered
 * UpdateListener. showUpdateDialog needs updateInfo to be set, because it reads its url and
 * version and sets apkName before handing the URL to UpdateService. The service then drives
 * showStartNotification, showProgressNotification and installApk on the same singleton, and the
 * last two post nothing until showStartNotification has run.
 */
package com.garlanex.app.util.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.garlanex.app.R;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.io.AssetsReader;
import com.garlanex.app.util.network.HttpUtil;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.PreferenceHelper;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新
 *
 */
public class UpdateHelper {
    public static final String TAG = "UpdateHelper";

    /**
     * Created lazily by getInstance; all update state below lives on this one shared object, so
     * dialog, listener and notifications see the same values.
     */
    private static UpdateHelper instance;

    public interface UpdateListener{
       public void onNeedUpdate(String version,String description,boolean force);
    }
    /**
     * Notified from parseUpdateConfig, checkUpdateConfig and setUpdateListener whenever an
     * applicable update is known.
     */
    private UpdateListener updateListener;
    /**
     * Non-null only while an applicable update is known; hasUpdate, showUpdateDialog and
     * checkUpdateConfig all depend on it, and it is cleared when a non-forced dialog is dismissed
     * or a parse finds nothing to install.
     */
    private UpdateInfo updateInfo;
    private AlertDialog updateDialog;
    private Context context;
    public static final String PREF_UPDATE_CONFIG = "update_config";
    public static final String UPDATE_URL_BEIJING = "http://static-files.example/app/update.json";
    public static final String UPDATE_URL_SHENZHEN = "http://app-files.example/android/update.json";
    public static final String KEY_IGNORED_VERSION = "ignored_version";
    private static final String KEY_UPDATE_CHECK_TIME = "update_check_time";
    /**
     * Set by showUpdateDialog and used both as the downloaded file name and as the title of every
     * download notification.
     */
    private String apkName;
    /**
     * Stays 0 until showStartNotification sets it; the progress and install methods treat 0 as no
     * notification to update.
     */
    private int notificationId;
    private int progress;
    private NotificationManager notificationManager;

    public static UpdateHelper getInstance() {
        if (instance == null) {
            instance = new UpdateHelper();
            // The application context is kept rather than any Activity, so the singleton can post
            // notifications and start the installer after the dialog's activity is gone.
            instance.context = AppContext.getContext().getApplicationContext();
        }
        return instance;
    }

    public void showUpdateDialog(final Activity activity, String version, String desc, final boolean force) {
        Log.d(TAG, "showUpdateDialog:version=" + version + ", desc=" + desc + ",force="+ force);
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        // Throws if updateInfo is null, so this must only be called after an update has been
        // reported.
        final String url = updateInfo.url;
        // Example: version "2.3" gives the file name APP_2.3.apk.
        apkName = "APP_"+updateInfo.version+".apk";
        String message = "版本：" + version + "\n更新日志：\n" + desc;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(force?R.string.title_update_dialog_force:R.string.title_update_dialog).setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatUtil.recordClick("Alert_Update_ClickKey");
                        // For a forced update the calling activity is closed before the download
                        // starts, so the user cannot continue in the old version.
                        if (force) {
                            activity.finish();
                        }
                        UpdateService.startUpdate(activity, url, apkName);
                    }
                });
        if (!force) {
            builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNeutralButton("忽略此版本", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the offered versionCode; parseUpdateConfig then skips this
                            // version unless it is marked as forced.
                            PreferenceHelper.putInt(AppContext.getContext(), KEY_IGNORED_VERSION, updateInfo.versionCode);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing updateInfo here means the next checkUpdateConfig reads the
                            // cache or network again instead of re-offering the held info.
                            updateInfo = null;
                            updateDialog = null;
                        }
                    });
        }else {
            // A forced dialog cannot be dismissed by back or outside touch, and it has no dismiss
            // listener, so updateInfo is kept.
            builder.setCancelable(false);
            builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() //设置取消按钮
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // 点击"取消"按钮之后退出程序
                    activity.finish();
                    // Declining a forced update ends the whole process, not only the activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });
        }
        updateDialog = builder.create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }
    public void checkForUpdate(UpdateListener l) {
        // If updateInfo is already held, setUpdateListener calls the listener and
        // checkUpdateConfig calls it again, so the listener can see the same update twice.
        setUpdateListener(l);
        checkUpdateConfig();
    }
    public void checkUpdateConfig(){
        if (updateInfo != null) {
            if(updateListener!= null){
                updateListener.onNeedUpdate(updateInfo.version, updateInfo.description, updateInfo.force);
            }
        }else {
            String str = PreferenceHelper.getString(AppContext.getContext(), PREF_UPDATE_CONFIG, "");
            long lastCheckTime = PreferenceHelper.getLong(AppContext.getContext(), KEY_UPDATE_CHECK_TIME, 0L);
            // The cache is reused only if it is non-empty and less than 2 * 3600 * 1000 =
            // 7,200,000 ms old; the timestamp defaults to 0, so a config with no recorded time
            // always triggers a fetch.
            if (!TextUtils.isEmpty(str) && (System.currentTimeMillis() - lastCheckTime < 2 * 3600 * 1000)) { //2小时检测一次更新
                // parseUpdateConfig also notifies the listener on success; on failure the cached
                // config is dropped, and with no cache the next check goes to the network.
                if (!parseUpdateConfig(str)) {
                    PreferenceHelper.removePreference(AppContext.getContext(), PREF_UPDATE_CONFIG);
                }
            } else {
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        return fetchConfig(params);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        onConfigFetched(s);
                    }

                    protected String fetchConfig(String... params) {
                        String config = null;
                        try {
                            // An IOException leaves config null, which onConfigFetched ignores, so
                            // a failed request keeps any cached config and check time unchanged.
                            config = HttpUtil.get(params[0], 10);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return config;
                    }

                    /**situation:
                     *  0> 已是最新版本或者可选更新版本已被忽略，则清除配置信息
                     *  1> 有更新版本 更新时间
                     * @param jsonStr
                     */
                    protected void onConfigFetched(String jsonStr) {
                        if (jsonStr != null) {
                            if (parseUpdateConfig(jsonStr)) {
                                // The check time is written only after a successful parse, so a
                                // config with no applicable update is fetched again on every
                                // check.
                                PreferenceHelper.putString(AppContext.getContext(), PREF_UPDATE_CONFIG, jsonStr);
                                PreferenceHelper.putLong(AppContext.getContext(), KEY_UPDATE_CHECK_TIME, System.currentTimeMillis());
                            } else {
                                PreferenceHelper.removePreference(AppContext.getContext(), PREF_UPDATE_CONFIG);
                            }
                        }
                    }
                }.execute(ApiUrls.baseUrl + "app/update.json");
            }
        }
    }

    private boolean parseUpdateConfig(String json) {
        boolean ret = false;
        Log.d(TAG, "parseUpdateConfig:" + json);
        JSONObject jo = null;
        try {
            jo = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "更新数据格式错误", e);
            return ret;
        }
        // versionCode -1 marks a config without a usable code, and such a config is never applied.
        int versionCode = jo.optInt("versionCode", -1);
        String version = jo.optString("version");
        int force = jo.optInt("force");
        // force holds a version threshold rather than a flag: with force 12 and getVersionCode
        // returning 10 the update is forced; a missing force reads as 0, which forces only when
        // getVersionCode returns 0 or less.
        boolean isForce = force >= KeyboardUtil.getVersionCode();
        String description = jo.optString("description");
        // Example: ignored version 15 and versionCode 15 skip the update unless forced;
        // versionCode 16 is offered again.
        if (versionCode != -1 && (versionCode != PreferenceHelper.getInt(AppContext.getContext(), KEY_IGNORED_VERSION, -1) || isForce)) {
            updateInfo = new UpdateInfo();
            updateInfo.force = isForce;
            updateInfo.version = version;
            updateInfo.description = description;
            updateInfo.versionCode = versionCode;
            Object urlObj = jo.opt("url");
            // url may be a plain string or an object keyed by channel; with channel "store" and no
            // "store" key, the "default" entry is used.
            if (urlObj instanceof String) {
                updateInfo.url = (String) urlObj;
            } else if (urlObj instanceof JSONObject) {
                JSONObject urlJo = (JSONObject) urlObj;
                String channel = AssetsReader.getChannel();
                if (TextUtils.isEmpty(channel)) {
                    channel = "default";
                }
                updateInfo.url = urlJo.optString(channel);
                if (TextUtils.isEmpty(updateInfo.url)) {
                    updateInfo.url = urlJo.optString("default");
                }
            }
            // Valid means a non-empty url and a versionCode above getVersionCode, so a config
            // naming the installed version sets no update and returns false.
            if (updateInfo.isValid()) {
                Log.d(TAG, "有更新:version=" + version);
                if (updateListener != null) {
                    updateListener.onNeedUpdate(version, description, isForce);
                }
                ret = true;
            } else {
                updateInfo = null;
                Log.d(TAG, "没有更新:version=" + version);
            }
        }
        return ret;
    }

    public UpdateListener getUpdateListener() {
        return updateListener;
    }

    /**
     * 设置更新监听，若已有有效的更新信息则立即回调；监听为空时关闭更新对话框
     * @param updateListener
     */
    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
        if (updateInfo != null && updateInfo.isValid() && this.updateListener != null) {
            this.updateListener.onNeedUpdate(updateInfo.version, updateInfo.description, updateInfo.force);
        }
        if (this.updateListener == null) {
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }
    }

    public boolean hasUpdate() {
        return updateInfo!= null;
    }

    public UpdateInfo getUpdateInfo(){
        return updateInfo;
    }
    /**
     * Plain holder for one parsed update; its fields are filled directly by parseUpdateConfig.
     */
    private static class UpdateInfo {
        public String version;
        public String description;
        public String url;
        public int versionCode;
        public boolean force;
        public long checkTime;

        public boolean isValid() {
            return !TextUtils.isEmpty(url) && versionCode > KeyboardUtil.getVersionCode();
        }

        public UpdateInfo() {
            checkTime = System.currentTimeMillis();
        }
    }

    /**
     * The progress value is stored even when no notification can be posted yet.
     */
    void showProgressNotification(int progress,float remain,float speed){
        this.progress = progress;
        if(notificationId == 0 || notificationManager == null){
            return;
        }


        // The channel id TAG matches the channel created in showStartNotification, which on API 26
        // and above must exist for the notification to appear.
        Notification notification = new NotificationCompat.Builder(context, TAG)
                .setContentTitle(apkName)
                .setContentInfo(progress + "%")
                .setContentText(formatRemainTime(remain))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(null)
                .setProgress(100,progress,false)
                .build();
        notificationManager.notify(notificationId,notification);
    }

    /**
     * Example: 45.7 gives 45 seconds, 90 gives 1 minute, 7200 gives 2 hours and 86400 or more
     * gives the more-than-a-day label; exactly 60 stays as 60 seconds because the minute branch
     * needs more than 60.
     */
    static String formatRemainTime(float remainTime){
        String m = (int) remainTime + "秒";
        Context appContext = AppContext.getContext().getApplicationContext();
        if(remainTime > 60 && remainTime < 3600){
            m = (int) (remainTime / 60) +  appContext.getString(R.string.label_minutes);
        }else if(remainTime >= 3600 && remainTime < 60*60*24){
            m = (int) (remainTime / 3600) +  appContext.getString(R.string.label_hour);
        }else if(remainTime >= 60*60*24){
            m = appContext.getString(R.string.label_more_than_1day);
        }
        return appContext.getResources().getString(R.string.label_remain_time)+m;
    }

    void installApk(String file){
        File apkFile = new File(file);
        // A missing file makes the call do nothing, with neither installer nor notification.
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The notification is still posted if starting the installer failed, so the user can start
        // it again from the notification.
        if(notificationId == 0 || notificationManager == null){
            return;
        }
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Notification notification = new NotificationCompat.Builder(context, TAG)
                .setContentTitle(apkName)
                .setContentText(context.getString(R.string.text_downloaded))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(null)
                .setProgress(1,0,true)
                .setContentIntent(pendingIntent)
                .build();
        notificationManager.notify(notificationId,notification);
    }

    void showStartNotification(){
        notificationManager = (NotificationManager) AppContext.getContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // A non-zero id here is what enables showProgressNotification and installApk to post;
        // every stage reuses id 1 so each update replaces the previous one.
        notificationId = 1;
        // From API 26 a notification is shown only in a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(TAG, context.getString(R.string.title_update_dialog), NotificationManager.IMPORTANCE_LOW));
        }

        Notification notification = new NotificationCompat.Builder(context, TAG)
                .setContentTitle(apkName)
                .setContentInfo("...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(null)
                .setProgress(100,0,true)
                .build();
        notificationManager.notify(notificationId,notification);
    }
}
