/*
 * Holds the basic statistics details of a project as Gson maps them from JSON. It only stores and
 * returns these five strings through its getters and setters.
 */
package com.garlanex.app.model.homepage;

import com.google.gson.annotations.SerializedName;

/**
 * 数据统计 基本信息实体
 *
 */
public class VisitModel {

    // 标题
    @SerializedName(value = "title")
    private String mTitle;

    // 描述
    @SerializedName(value = "project_description")
    private String mDescription;

    // 统计信息数据地址
    @SerializedName(value = "report_url")
    private String mVisitUrl;

    // 首页缩略图
    @SerializedName(value = "thumb")
    private String mThumb;

    // 二维码图片地址
    @SerializedName(value = "qRcodeImg")
    private String mQRcodeImg;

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

    /**
     * Filled from "report_url", unlike the "statUrl" key that MyProjectModel uses for its visit
     * URL.
     */
    public String getmVisitUrl() {
        return mVisitUrl;
    }

    public void setmVisitUrl(String mVisitUrl) {
        this.mVisitUrl = mVisitUrl;
    }

    public String getmThumb() {
        return mThumb;
    }

    public void setmThumb(String mThumb) {
        this.mThumb = mThumb;
    }

    /**
     * Gson matches keys case-sensitively, so this is filled from "qRcodeImg" with a lower-case q,
     * not from the "QRcodeImg" key used in the other models.
     */
    public String getmQRcodeImg() {
        return mQRcodeImg;
    }

    public void setmQRcodeImg(String mQRcodeImg) {
        this.mQRcodeImg = mQRcodeImg;
    }
}
