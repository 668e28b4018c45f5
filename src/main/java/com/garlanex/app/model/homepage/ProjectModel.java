/*
 * Holds one featured project record that Gson reads from JSON and that passes between Android
 * components as a Parcelable. Ten fields take their keys from @SerializedName, while mUrl and
 * mAuthorId have none and are keyed by their field names under Gson's default naming.
 * writeToParcel writes all twelve strings in one fixed order, and CREATOR.createFromParcel reads
 * them back in that same order through the setters, so the two lists must always change together.
 * Unlike MyProjectModel, the version is kept here as a String.
 */
package com.garlanex.app.model.homepage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 精选实体
 */
public class ProjectModel implements Parcelable {

    @SerializedName(value = "id")
    private String mId;

    @SerializedName(value = "title")
    private String mTitle;

    @SerializedName(value = "content")
    private String mDescribe;

    @SerializedName(value = "publishTime")
    private String mTime;

    @SerializedName(value = "thumb")
    private String mImageUrl;

    @SerializedName(value = "author")
    private String mNickName;

    @SerializedName(value = "authorThumb")
    private String mAvatarUrl;

    @SerializedName(value = "QRcodeImg")
    private String mQRcodeImg;

    @SerializedName(value = "firstImgUrl")
    private String mFirstImageUrl;

    @SerializedName(value = "version")
    private String mVersion;

    /**
     * These two fields have no SerializedName, so outside of Gson's default field-name match they
     * are filled only through setUrl and setAuthorId or from a parcel.
     */
    private String mUrl;
    private String mAuthorId;

    /**
     * createFromParcel starts from this empty constructor and then fills each field through its
     * setter.
     */
    public ProjectModel() {
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.mAvatarUrl = avatarUrl;
    }

    public String getDescribe() {
        return mDescribe;
    }

    public void setDescribe(String describe) {
        this.mDescribe = describe;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(String authorId) {
        this.mAuthorId = authorId;
    }

    public String getQRcodeImg() {
        return mQRcodeImg;
    }

    public void setQRcodeImg(String qRcodeImg) {
        this.mQRcodeImg = qRcodeImg;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public String getFirstImageUrl() {
        return mFirstImageUrl;
    }

    public void setFirstImageUrl(String firstImageUrl) {
        this.mFirstImageUrl = firstImageUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order differs from the field declaration order, running from mImageUrl first
        // to mUrl last; createFromParcel must mirror it exactly because a parcel stores no field
        // names.
        dest.writeString(mImageUrl);
        dest.writeString(mTitle);
        dest.writeString(mAuthorId);
        dest.writeString(mAvatarUrl);
        dest.writeString(mId);
        dest.writeString(mDescribe);
        dest.writeString(mNickName);
        dest.writeString(mQRcodeImg);
        dest.writeString(mVersion);
        dest.writeString(mFirstImageUrl);
        dest.writeString(mTime);
        dest.writeString(mUrl);
    }

    /**
     * Android finds this static CREATOR by name when it rebuilds a ProjectModel from a parcel.
     */
    public static final Creator<ProjectModel> CREATOR = new Creator<ProjectModel>() {
        @Override
        public ProjectModel[] newArray(int size) {
            return new ProjectModel[size];
        }

        @Override
        public ProjectModel createFromParcel(Parcel source) {
            // Assigns each string in write order; for example, the third string written is
            // mAuthorId, so the third string read goes to setAuthorId.
            ProjectModel projectModel = new ProjectModel();
            projectModel.setImageUrl(source.readString());
            projectModel.setTitle(source.readString());
            projectModel.setAuthorId(source.readString());
            projectModel.setAvatarUrl(source.readString());
            projectModel.setId(source.readString());
            projectModel.setDescribe(source.readString());
            projectModel.setNickName(source.readString());
            projectModel.setQRcodeImg(source.readString());
            projectModel.setVersion(source.readString());
            projectModel.setFirstImageUrl(source.readString());
            projectModel.setTime(source.readString());
            projectModel.setUrl(source.readString());
            return projectModel;
        }
    };

}
