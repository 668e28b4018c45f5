/*
 * Describes a downloadable store font: Gson fills it from JSON, it moves between components as a
 * Parcelable, and it reports download progress to an optional listener. Ownership is a bit mask in
 * own, which ownPersonal and ownEnterprise test against the OWN_ constants. Equality and hashing
 * use only mFontIdNo, so two instances with the same id number match in sets and lists even if
 * their other fields differ. flag is client-side state: it is transient, so Gson skips it, and it
 * is not written to the parcel.
 */
package com.garlanex.app.store.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Font implements Parcelable {
    /**
     * These bits combine in own. For example, own = 3 is OWN_PERSONAL | OWN_ENTERPRISE, so both
     * ownPersonal and ownEnterprise return true.
     */
    public static final int OWN_NONE = 0;
    public static final int OWN_PERSONAL = 1;
    public static final int OWN_ENTERPRISE = 1 << 1;
    public static final int OWN_RENT = 1 << 2;

    public static final int FLAG_TEMPLATE = 1 << 0;

    @SerializedName("id")
    private int mId;//id值
    @SerializedName("style")
    private String mStyle;//细、粗、楷体
    @SerializedName("fontName")
    private String mName;//中文名称
    @SerializedName("fileName")
    private String mLink;//下载链接
    @SerializedName("personPrice")
    private double mPersonPrice;//个人价格
    @SerializedName("enterprisePrice")
    private double mEnterprisePrice;//企业价格
    /**
     * Either enableLease or enable_lease is accepted when reading JSON. Gson uses alternate names
     * only when reading, so output always uses enableLease.
     */
    @SerializedName(value = "enableLease", alternate = "enable_lease")
    private int mEnableLease;//是否启用租用
    @SerializedName("fontIdNo")
    private String mFontIdNo;//no值
    private String fontPreviewTextTtfUrl;
    @SerializedName("status")
    private int mStatus;
    @SerializedName("previewImg")
    private String mPreviewImg;
    //客户端自加，自该状态
    private transient int flag;
    @SerializedName("isOwn")
    private int own;
    private float mDownloadProgress;
    private boolean mIsVip;
    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field has to go at the
     * same position in both methods, or every later value is read out of step. flag and the
     * progress listener are not restored.
     */
    protected Font(Parcel in) {
        mId = in.readInt();
        mStyle = in.readString();
        mName = in.readString();
        mLink = in.readString();
        mPersonPrice = in.readDouble();
        mEnterprisePrice = in.readDouble();
        mEnableLease = in.readInt();
        mFontIdNo = in.readString();
        fontPreviewTextTtfUrl = in.readString();
        mStatus = in.readInt();
        mPreviewImg = in.readString();
        own = in.readInt();
        mDownloadProgress = in.readFloat();
        // The boolean is carried as one byte: 1 for true and 0 for false.
        mIsVip = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mStyle);
        dest.writeString(mName);
        dest.writeString(mLink);
        dest.writeDouble(mPersonPrice);
        dest.writeDouble(mEnterprisePrice);
        dest.writeInt(mEnableLease);
        dest.writeString(mFontIdNo);
        dest.writeString(fontPreviewTextTtfUrl);
        dest.writeInt(mStatus);
        dest.writeString(mPreviewImg);
        dest.writeInt(own);
        dest.writeFloat(mDownloadProgress);
        dest.writeByte((byte) (mIsVip ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this so the system can rebuild Font objects and arrays from a Parcel.
     */
    public static final Creator<Font> CREATOR = new Creator<Font>() {
        @Override
        public Font createFromParcel(Parcel in) {
            return new Font(in);
        }

        @Override
        public Font[] newArray(int size) {
            return new Font[size];
        }
    };

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getStyle() {
        return mStyle;
    }

    public void setStyle(String style) {
        mStyle = style;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public double getPersonPrice() {
        return mPersonPrice;
    }

    public void setPersonPrice(double personPrice) {
        mPersonPrice = personPrice;
    }

    public double getEnterprisePrice() {
        return mEnterprisePrice;
    }

    public void setEnterprisePrice(double enterprisePrice) {
        mEnterprisePrice = enterprisePrice;
    }

    public int getEnableLease() {
        return mEnableLease;
    }

    public void setEnableLease(int enableLease) {
        mEnableLease = enableLease;
    }

    public String getFontIdNo() {
        return mFontIdNo;
    }

    public void setFontIdNo(String fontIdNo) {
        mFontIdNo = fontIdNo;
    }

    public String getFontPreviewTextTtfUrl() {
        return fontPreviewTextTtfUrl;
    }

    public void setFontPreviewTextTtfUrl(String fontPreviewTextTtfUrl) {
        this.fontPreviewTextTtfUrl = fontPreviewTextTtfUrl;
    }

    /**
     * A no-argument constructor for instances whose fields are filled in afterwards, either by
     * Gson or through the setters.
     */
    public Font() {

    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getPreviewImg() {
        return mPreviewImg;
    }

    public void setPreviewImg(String previewImg) {
        mPreviewImg = previewImg;
    }

    public OnDownloadProgressListener getOnDownloadProgressListener() {
        return mOnDownloadProgressListener;
    }

    public void setOnDownloadProgressListener(OnDownloadProgressListener onDownloadProgressListener) {
        mOnDownloadProgressListener = onDownloadProgressListener;
    }

    /**
     * The listener is not written to the parcel, so a Font rebuilt from a Parcel starts without
     * one.
     */
    private OnDownloadProgressListener mOnDownloadProgressListener;

    public float getDownloadProgress() {
        return mDownloadProgress;
    }

    /**
     * The value is stored first, so a listener that calls getDownloadProgress sees the new number.
     * The listener is then notified on the caller's thread.
     */
    public void setDownloadProgress(float downloadProgress) {
        mDownloadProgress = downloadProgress;
        if (mOnDownloadProgressListener != null) {
            mOnDownloadProgressListener.onDownloadProgress(this, downloadProgress);
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof Font)) return false;
        // TextUtils.equals treats two null id numbers as equal, so two fonts that both lack
        // mFontIdNo compare equal.
        return TextUtils.equals(((Font)o).getFontIdNo(), getFontIdNo());
    }

    @Override
    public int hashCode() {
        // Kept in line with equals: only mFontIdNo is hashed, with 0 for null, so equal fonts
        // always hash alike.
        return mFontIdNo == null ? 0 : mFontIdNo.hashCode();
    }

    public int getOwn() {
        return own;
    }

    public void setOwn(int own) {
        this.own = own;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isVip() {
        return mIsVip;
    }

    public void setVip(boolean vip) {
        mIsVip = vip;
    }

    public interface OnDownloadProgressListener {
        void onDownloadProgress(Font font, float progress);
    }

    public boolean ownPersonal() {
        // Tests the personal bit. For example, own = 2 gives 2 & 1 = 0, so the result is false.
        return (own & OWN_PERSONAL) != 0;
    }

    public boolean ownEnterprise() {
        return (own & OWN_ENTERPRISE) != 0;
    }
}
