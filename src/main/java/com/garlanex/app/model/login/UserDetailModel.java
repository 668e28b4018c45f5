/*
 * Adds user profile fields on top of UserModel. Gson fills each one from the JSON key in its
 * @SerializedName: username, company, truename, province, city and industry. Plain getters and
 * setters read or replace the values. None of the accessors check or transform a value, so a key
 * missing from the JSON leaves its field null.
 */
package com.garlanex.app.model.login;

import com.google.gson.annotations.SerializedName;

public class UserDetailModel extends UserModel {
    @SerializedName(value = "username")
    private String mUserName;
    @SerializedName(value = "company")
    private String mCompany;
    @SerializedName(value = "truename")
    private String mTrueName;
    @SerializedName(value = "province")
    private String mProvince;
    @SerializedName(value = "city")
    private String mCity;
    @SerializedName(value = "industry")
    private String mIndustry;
    private int mFollowDesignerCount;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String mCompany) {
        this.mCompany = mCompany;
    }

    public String getTrueName() {
        return mTrueName;
    }

    public void setTrueName(String mTrueName) {
        this.mTrueName = mTrueName;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String mProvince) {
        this.mProvince = mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getIndustry() {
        return mIndustry;
    }

    public void setIndustry(String mIndustry) {
        this.mIndustry = mIndustry;
    }

    public int getFollowDesignerCount() {
        return mFollowDesignerCount;
    }

    public void setFollowDesignerCount(int count) {
        mFollowDesignerCount = count;
    }
}
