/*
 * Keeps the music and images config strings in two static fields that any caller can read once a
 * load has finished. loadConfig does nothing unless UserSession reports a logged-in user;
 * otherwise it GETs the URL built by buildTimestampedUrl from ApiUrls.resourceConfigUrl, parses
 * the JSON into a BaseDataModel wrapping ConfigData and copies its two fields into the statics.
 */
package com.garlanex.app.account;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.lang.reflect.Type;

/**
 * Load the common configs.
 */
public class ConfigLoader {

    /**
     * Null until the first successful load, and never cleared, so a later failed load or a logout
     * leaves the last values in place.
     */
    public static String musicConfig;
    public static String imagesConfig;

    /**
     * Load the music and images configs.
     */
    public static void loadConfig() {
        String url = null;
        if (UserSession.isLoggedIn()) {
            Type type = new TypeToken<BaseDataModel<ConfigData>>() {
            }.getType();
            url = OkHttpUtil.buildTimestampedUrl(ApiUrls.resourceConfigUrl, null);
            OkHttpUtil.getInstance().getJson(type, url,
                    new DataCallback<ConfigData>() {
                @Override
                public void onLoadSuccess(BaseDataModel<ConfigData> model) {
                    // A reply without data throws NullPointerException on the first read; the
                    // catch prints it and both statics keep their old values.
                    try {
                        musicConfig = model.getData().music;
                        imagesConfig = model.getData().images;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Gson fills these private fields from the music_config and images_config JSON keys, and the
     * enclosing class reads them directly.
     */
    public static class ConfigData {
        @SerializedName("music_config")
        private String music;
        @SerializedName("images_config")
        private String images;
    }
}
