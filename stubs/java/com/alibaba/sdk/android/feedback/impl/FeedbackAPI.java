// Stand-in for Aliyun's feedback service: opens the app's own feedback form instead of the service's screen.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FeedbackAPI {
    /**
     * The app's own feedback form, opened in place of the service's screen.
     */
    static final String FEEDBACK_FORM = "com.garlanex.app.ui.own.SettingFeedbackActivity";

    public static Map<String, String> mFeedbackCustomInfoMap = new HashMap<>();

    private static Context sContext;
    private static JSONObject sAppExtInfo;

    public static void init(Context context, String appKey) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        sAppExtInfo = extInfo;
    }

    public static void openFeedbackActivity() {
        if (sContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(sContext, FEEDBACK_FORM);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }
}
