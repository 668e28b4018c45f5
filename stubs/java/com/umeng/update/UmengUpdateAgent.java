// Stand-in for UMeng update: there is no update service, so every check answers "no newer version".
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    public static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sUpdateListener;
    private static UmengDialogButtonListener sDialogListener;
    private static boolean sUpdateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        sDialogListener = listener;
    }

    public static void update(Context context) {
        if (sUpdateListener != null) {
            sUpdateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
        }
    }

    /**
     * Only a "newer version" answer leads here, and this stand-in never gives one.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        Log.d("UmengUpdateAgent", "no update dialog: no update service in this build");
    }

    public static void startDownload(Context context, UpdateResponse response) {
        Log.d("UmengUpdateAgent", "no download: no update service in this build");
    }
}
