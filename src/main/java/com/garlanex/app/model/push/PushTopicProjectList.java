package com.garlanex.app.model.push;

import com.google.gson.annotations.SerializedName;

/**
 * Maps "data" for TOPIC_PROJECT_LIST. HandlePushUtil opens the project list at the URL.
 */
public class PushTopicProjectList {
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
