package com.garlanex.app.model.homepage;

import com.google.gson.annotations.SerializedName;

/**
 * Design entry keyed by the JSON names in its SerializedName annotations. No field has an initializer, so
 * each is null until set. pdata is kept as a raw string and is not parsed here.
 */
public class DesignNormalModel {
    @SerializedName("first_img")
    private String mFirstImage;
    @SerializedName("id")
    private String mId;
    @SerializedName("thumb")
    private String mThumb;
    @SerializedName("name")
    private String mName;
    @SerializedName("pdata")
    private String mPData;
    @SerializedName("version")
    private String mVersion;
    @SerializedName("json_url")
    private String mJsonUrl;

    public String getFirstImage() {
        return mFirstImage;
    }

    public void setFirstImage(String mFirstImage) {
        this.mFirstImage = mFirstImage;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String mThumb) {
        this.mThumb = mThumb;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getPData() {
        return mPData;
    }

    public void setPData(String mPData) {
        this.mPData = mPData;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public String getJsonUrl() {
        return mJsonUrl;
    }

    public void setJsonUrl(String mJsonUrl) {
        this.mJsonUrl = mJsonUrl;
    }
}
