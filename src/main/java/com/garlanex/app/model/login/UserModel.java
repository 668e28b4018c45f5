/*
 * User data returned by login, registration and phone binding, mapped by Gson on top of BaseUser.
 * PhoneValidator stores one of these through UserSession after a login and registers its uid for
 * push. Every value is kept as the server sends it, and flags such as notice, check_tel and
 * platform are not interpreted here.
 */
package com.garlanex.app.model.login;

import com.google.gson.annotations.SerializedName;

/**
 * 登录、注册、绑定手机返回的用户信息
 */
public class UserModel extends BaseUser {
    @SerializedName(value = "uid")
    private String mUid;
    @SerializedName(value = "email")
    private String mEmail;
    @SerializedName(value = "nickname")
    private String mNickname;
    @SerializedName(value = "thumb")
    private String mAvatar;
    /**
     * level, check_tel and platform are ints, so Gson keeps 0 when any of them is missing.
     */
    @SerializedName(value = "level")
    private int mLevel;
    /**
     * The token is only stored here; nothing in this class uses it.
     */
    @SerializedName(value = "token")
    private String mToken;
    /**
     * 是否开启通知
     */
    @SerializedName(value = "notice")
    private String mNoticeOpen;
    /**
     * 通知方式
     */
    @SerializedName(value = "type")
    private String mType;
    /**
     * The answer spells the key acountBalance, so the SerializedName must keep that spelling.
     */
    @SerializedName(value = "acountBalance")
    private String mAcountBalance;
    /**
     * 1 when a phone is bound.
     */
    @SerializedName(value = "check_tel")
    private int mCheckTel;
    /**
     * safe_mobile and mobile are separate keys and are stored independently.
     */
    @SerializedName(value = "safe_mobile")
    private String mSafeMobile;
    /**
     * 1 for an account made by email or phone; other values for third-party accounts.
     */
    @SerializedName(value = "platform")
    private int mPlatform;
    @SerializedName(value = "mobile")
    private String mMobile;

    public String getmUid() {
        return mUid;
    }

    public void setmUid(String mUid) {
        this.mUid = mUid;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    /**
     * getNickname and getMobile drop the m prefix that the other getters carry, while their
     * setters keep it.
     */
    public String getNickname() {
        return mNickname;
    }

    public void setmNickname(String mNickname) {
        this.mNickname = mNickname;
    }

    public String getmAvatar() {
        return mAvatar;
    }

    public void setmAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public int getmLevel() {
        return mLevel;
    }

    public void setmLevel(int mLevel) {
        this.mLevel = mLevel;
    }

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public String getmNoticeOpen() {
        return mNoticeOpen;
    }

    public String getmType() {
        return mType;
    }

    /**
     * The notice state and its type are always set together; the type has no setter of its own.
     */
    public void setmNoticeOpen(String open, String type) {
        this.mNoticeOpen = open;
        this.mType = type;
    }

    public String getmAcountBalance() {
        return mAcountBalance;
    }

    public void setmAcountBalance(String mAcountBalance) {
        this.mAcountBalance = mAcountBalance;
    }

    public int getmCheckTel() {
        return mCheckTel;
    }

    public void setmCheckTel(int mCheckTel) {
        this.mCheckTel = mCheckTel;
    }

    public String getmSafeMobile() {
        return mSafeMobile;
    }

    public void setmSafeMobile(String mSafeMobile) {
        this.mSafeMobile = mSafeMobile;
    }

    public int getmPlatform() {
        return mPlatform;
    }

    public void setmPlatform(int mPlatform) {
        this.mPlatform = mPlatform;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setmMobile(String mMobile) {
        this.mMobile = mMobile;
    }
}
