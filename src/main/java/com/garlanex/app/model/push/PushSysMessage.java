package com.garlanex.app.model.push;

import com.google.gson.annotations.SerializedName;

/**
 * Maps "data" for MESSAGE. HandlePushUtil opens the URL in a web view with the title.
 */
public class PushSysMessage {
    @SerializedName(value = "url")
    private String mUrl;
    @SerializedName(value = "title")
    private String mTitle;

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
