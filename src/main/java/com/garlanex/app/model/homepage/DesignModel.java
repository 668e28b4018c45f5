package com.garlanex.app.model.homepage;

import com.google.gson.annotations.SerializedName;

/**
 * Special category shown in the design list: a picture, a title and the classify id its topic
 * page loads.
 */
@Deprecated
public class DesignModel {
    @SerializedName("thumb")
    private String mPic;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("classify_id")
    private String mClassifyId;

    public String getPic() {
        return mPic;
    }

    public void setPic(String mPic) {
        this.mPic = mPic;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getClassifyId() {
        return mClassifyId;
    }

    public void setClassifyId(String mClassifyId) {
        this.mClassifyId = mClassifyId;
    }
}
