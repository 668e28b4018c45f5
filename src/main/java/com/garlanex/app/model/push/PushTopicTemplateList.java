/*
 * Holds the data of a template-topic push, which Gson maps from the keys id and title.
 * HandlePushUtil turns these into a LabelModel's id and name.
 */
package com.garlanex.app.model.push;

import com.google.gson.annotations.SerializedName;

public class PushTopicTemplateList {
    @SerializedName(value = "id")
    private String mTopicId;
    @SerializedName(value = "title")
    private String mTitle;

    public String getTopicId() {
        return mTopicId;
    }

    public void setTopicId(String mTopicId) {
        this.mTopicId = mTopicId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
