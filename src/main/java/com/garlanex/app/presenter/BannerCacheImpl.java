/*
 * Persists the banner list as one Gson JSON string in a private SharedPreferences file named
 * "banner", and decodes it again on read. setBanners overwrites the single entry each time, and
 * getBanners returns null until something has been stored.
 */
package com.garlanex.app.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.Banner;
import com.garlanex.app.util.system.AppContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BannerCacheImpl implements BannerCache {
    private static final String KEY_BANNER = "banner";
    private static final String PREFS_NAME = "banner";

    /**
     * Captures the generic ArrayList<Banner> type so Gson knows the element type, which a raw list
     * class would not carry.
     */
    private Type bannerListType = new TypeToken<ArrayList<Banner>>() {
    }.getType();
    private Gson gson = new Gson();

    @Override
    public void setBanners(List<Banner> banners) {
        String json = gson.toJson(banners, bannerListType);
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor ed = sharedPrefs.edit();
        ed.putString(KEY_BANNER, json);
        // commit writes synchronously, so the value is stored by the time setBanners returns.
        ed.commit();
    }

    @Override
    public List<Banner> getBanners() {
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = sharedPrefs.getString(KEY_BANNER, "");

        // An absent key yields the default empty string and maps to null, so callers must handle
        // null rather than an empty list.
        if (json == null || "".equals(json)) {
            return null;
        } else {
            return gson.fromJson(json, bannerListType);
        }
    }
}
