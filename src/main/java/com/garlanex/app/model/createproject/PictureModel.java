/*
 * Gson-mapped picture or picture category of the picture library, also Serializable; it only holds
 * values, with getters and setters that keep the m prefix of their fields.
 */
package com.garlanex.app.model.createproject;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 图片库中的一张图片或一个图片分类。mId 为图片路径（或分类id），mThumb 为本地或网络的缩略图地址
 */
public class PictureModel implements Serializable {
    @SerializedName("id")
    private String mId;
    @SerializedName("name")
    private String mName;
    /**
     * thumb and thumbnail are distinct JSON keys held in separate fields, and neither falls back
     * to the other.
     */
    @SerializedName("thumb")
    private String mThumb;
    @SerializedName("thumbnail")
    private String mThumbNail;
    /**
     * Width and height stay 0 when the answer leaves them out, since Gson keeps the int default.
     */
    @SerializedName("width")
    private int mWidth;
    @SerializedName("height")
    private int mHeight;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmThumb() {
        return mThumb;
    }

    public void setmThumb(String mThumb) {
        this.mThumb = mThumb;
    }

    public String getmThumbNail() {
        return mThumbNail;
    }

    public void setmThumbNail(String mThumbNail) {
        this.mThumbNail = mThumbNail;
    }

    public int getmWidth() {
        return mWidth;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }
}
