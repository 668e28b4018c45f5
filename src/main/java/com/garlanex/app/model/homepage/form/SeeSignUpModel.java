package com.garlanex.app.model.homepage.form;

import com.google.gson.annotations.SerializedName;

/**
 * One form of a project in the sign-up list. red is "1" while the form has unread entries;
 * display "false" (or empty) hides the form.
 */
public class SeeSignUpModel {
    @SerializedName("form_id")
    private String mFormId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("datetime")
    private String mDatetime;
    @SerializedName("todayNum")
    private String mTodayNum;
    @SerializedName("totalNum")
    private String mTotalNum;
    @SerializedName("red")
    private String mRed;
    @SerializedName("display")
    private String mDisplay;

    public String getForm_id() {
        return mFormId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDatetime() {
        return mDatetime;
    }

    public String getTodayNum() {
        return mTodayNum;
    }

    public String getTotalNum() {
        return mTotalNum;
    }

    public String getRed() {
        return mRed;
    }

    public void setRed(String red) {
        this.mRed = red;
    }

    public String getDisplay() {
        return mDisplay;
    }

    public void setDisplay(String display) {
        this.mDisplay = display;
    }
}
