package com.garlanex.app.model.homepage;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the user's message list. The same JSON string is handed to HandlePushUtil on a tap,
 * so "type" is also the push type; "-1" marks a row that opens nothing.
 */
public class NotifyModel {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("tag")
    private String mTag;
    @SerializedName("type")
    private String mType;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }
}
