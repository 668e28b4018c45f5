/*
 * Holds a set of permission flags that Gson reads from JSON. Each flag is kept as the raw string
 * from the response without any parsing, and a key missing from the JSON leaves its field null.
 */
package com.garlanex.app.store.model;

import com.google.gson.annotations.SerializedName;

public class AuthModel {
    @SerializedName("enable_maka")
    private String enableMaka;
    @SerializedName("enable_danye")
    private String enableDanye;
    @SerializedName("enable_poster")
    private String enablePoster;
    @SerializedName("enable_video")
    private String enableVideo;
    @SerializedName("enable_font")
    private String enableFont;

    public String getEnableMaka() {
        return enableMaka;
    }

    public void setEnableMaka(String enableMaka) {
        this.enableMaka = enableMaka;
    }

    public String getEnableDanye() {
        return enableDanye;
    }

    public void setEnableDanye(String enableDanye) {
        this.enableDanye = enableDanye;
    }

    public String getEnablePoster() {
        return enablePoster;
    }

    public void setEnablePoster(String enablePoster) {
        this.enablePoster = enablePoster;
    }

    public String getEnableVideo() {
        return enableVideo;
    }

    public void setEnableVideo(String enableVideo) {
        this.enableVideo = enableVideo;
    }

    public String getEnableFont() {
        return enableFont;
    }

    public void setEnableFont(String enableFont) {
        this.enableFont = enableFont;
    }
}
