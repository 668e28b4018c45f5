/*
 * Gson fills the two fields from the JSON keys "code" and "message". The accessors only read and
 * write them.
 */
package com.garlanex.app.util.model;

import com.google.gson.annotations.SerializedName;

/**
 * 只带 code 与 message 的服务器返回
 */
public class BaseMessageModel {

    /**
     * When the reply has no "code" key, this int stays at 0.
     */
    @SerializedName("code")
    private int mCode;

    @SerializedName("message")
    private String mMessage;

    public int getmCode() {
        return mCode;
    }

    public void setmCode(int mCode) {
        this.mCode = mCode;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }
}
