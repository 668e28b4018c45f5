/*
 * Sends an analytics event for a key at most once per local calendar day, keeping the last day it
 * was sent in private preferences; clear wipes every stored day, so each key's next click is sent
 * again.
 */
package com.garlanex.app.util.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlanex.app.util.system.AppContext;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts a click at most once a day, so the event tells how many users clicked. Cleared on logout.
 */
public class DailyClickStats {

    private static final String PREFS_NAME = "daily_click_stats";

    private SharedPreferences getPreferences() {
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void recordClick(String key, Context context) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        SharedPreferences preferences = getPreferences();
        // A key never seen reads as null and never equals today, so its first click is always
        // sent.
        if (!today.equals(preferences.getString(key, null))) {
            MobclickAgent.onEvent(context, key);
            preferences.edit().putString(key, today).apply();
        }
    }

    public void clear() {
        getPreferences().edit().clear().apply();
    }
}
