/*
 * Gson-mapped response envelope whose JSON keys code, message and data fill the m-prefixed fields
 * through the SerializedName annotations; T is the type Gson builds for data.
 */
package com.garlanex.app.util.model;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器返回的数据信封：code、message、data
 */
public class BaseDataModel<T> {

    @SerializedName("code")
    private int mCode;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("data")
    private T data;

    /**
     * Leaves the code at 0 and message and data null until they are set or filled by
     * deserialization.
     */
    public BaseDataModel() {
    }

    /**
     * Wraps data that came with a successful answer, so the code is 200.
     */
    public BaseDataModel(T data) {
        this.mCode = 200;
        this.data = data;
    }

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
