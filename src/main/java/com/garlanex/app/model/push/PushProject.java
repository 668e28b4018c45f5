/*
 * Holds the pushed project's id, title, description, QR code image and thumb as plain strings with
 * getters and setters.
 */
package com.garlanex.app.model.push;

import com.google.gson.annotations.SerializedName;

/**
 * Maps "data" for TOPIC_PROJECT. HandlePushUtil copies these into a ProjectModel.
 */
public class PushProject {
    @SerializedName(value = "id")
    private String mId;
    @SerializedName(value = "title")
    private String mTitle;
    /**
     * The JSON key is content, not description; changing this mapping would leave the description
     * null.
     */
    @SerializedName(value = "content")
    private String mDescription;
    /**
     * The mixed case of the key QRcodeImg must be kept exactly, because Gson matches names
     * case-sensitively.
     */
    @SerializedName(value = "QRcodeImg")
    private String mQRcodeImg;
    @SerializedName(value = "thumb")
    private String mThumb;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmQRcodeImg() {
        return mQRcodeImg;
    }

    public void setmQRcodeImg(String mQRcodeImg) {
        this.mQRcodeImg = mQRcodeImg;
    }

    public String getmThumb() {
        return mThumb;
    }

    public void setmThumb(String mThumb) {
        this.mThumb = mThumb;
    }
}
