/*
 * Reads and writes single boolean, String and int values in a named, private SharedPreferences
 * file opened from the app-wide context; each call reopens the file by name.
 */
package com.garlanex.app.util.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlanex.app.util.system.AppContext;

public class PrefsUtil {

    public static void putBoolean(String key, boolean value, String PREF_NAME) {
        SharedPreferences settings = AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // apply makes the value visible to readers at once and writes it to disk in the
        // background, so the put returns without waiting.
        editor.apply();
    }

    public static boolean getBoolean(String key, String prefName) {
        SharedPreferences pf = AppContext.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pf.getBoolean(key, false);
    }

    public static void putString(String key, String value, String PREF_NAME) {
        SharedPreferences settings = AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A missing key gives "". getBoolean gives false, and getInt gives the caller's default.
     */
    public static String getString(String key, String prefName) {
        SharedPreferences pf = AppContext.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pf.getString(key, "");
    }

    public static void putInt(String key, int value, String PREF_NAME) {
        SharedPreferences settings = AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(String key, int defValue, String prefName) {
        SharedPreferences pf = AppContext.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A key stored under another type makes the SharedPreferences getter throw
        // ClassCastException; the same holds for getBoolean and getString.
        return pf.getInt(key, defValue);
    }


}
