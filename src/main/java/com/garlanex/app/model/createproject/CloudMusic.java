/*
 * Gson maps the JSON keys id and name onto mId and mName; the accessors keep the m prefix in their
 * names.
 */
package com.garlanex.app.model.createproject;

import com.google.gson.annotations.SerializedName;

/**
 * 用户上传到云端的音乐。mId 为完整地址或资源路径
 */
public class CloudMusic {
    @SerializedName("id")
    private String mId;
    @SerializedName("name")
    private String mName;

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
}
