/*
 * Generic envelope that Gson fills from a push payload: an integer type, a thumb string and a data
 * object. The caller picks the data class T through a TypeToken, as HandlePushUtil does for each
 * PushType code.
 */
package com.garlanex.app.model.push;

import com.google.gson.annotations.SerializedName;

public class PushBaseModel<T> {
    @SerializedName(value = "type")
    private int mType;
    @SerializedName(value = "thumb")
    private String mThumb;
    @SerializedName(value = "data")
    private T mData;

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String mThumb) {
        this.mThumb = mThumb;
    }

    public T getData() {
        return mData;
    }

    public void setData(T mData) {
        this.mData = mData;
    }
}
