/*
 * Holds the data of a single-template push, which Gson maps from the keys id and title.
 * HandlePushUtil copies these into a TemplateModel's id and nickname.
 */
package com.garlanex.app.model.push;

import com.google.gson.annotations.SerializedName;

public class PushTemplate {
    @SerializedName(value = "id")
    private String mTemplateId;
    @SerializedName(value = "title")
    private String mTitle;

    public String getmTemplateId() {
        return mTemplateId;
    }

    public void setmTemplateId(String mTemplateId) {
        this.mTemplateId = mTemplateId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
