package com.garlanex.app.model.homepage.form;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Counters of one form, read from the form data answer. The column titles are not in that answer
 * under this name: they are built from fieldSetting and set afterwards, so Gson skips them.
 */
public class FormDetailedModel {
    @SerializedName("todayNum")
    private String mTodayNum;
    @SerializedName("totalNum")
    private String mTotalNum;
    @SerializedName("tagStar")
    private String mTagStar;
    @SerializedName("red")
    private String mRed;
    private transient List<String> mTitle;

    public String getTodayNum() {
        return mTodayNum;
    }

    public String getTotalNum() {
        return mTotalNum;
    }

    public String getTagStar() {
        return mTagStar;
    }

    public String getRed() {
        return mRed;
    }

    public List<String> getTitle() {
        return mTitle;
    }

    public void setTitle(List<String> title) {
        this.mTitle = title;
    }
}
