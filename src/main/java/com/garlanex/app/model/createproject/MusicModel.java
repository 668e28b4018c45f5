/*
 * Background music entry that Gson fills from the project JSON or the library list, and that can
 * be copied or passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel handle the same five strings in the same order, and CREATOR connects them for the
 * platform.
 */
package com.garlanex.app.model.createproject;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 背景音乐：项目json里的music项，也是音乐库列表的一项
 */
public class MusicModel implements Parcelable {
    @SerializedName("id")
    private String mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("label")
    private String mLabel;
    @SerializedName("version")
    private String mVersion;

    public MusicModel() {
    }

    /**
     * Copy constructor: strings are immutable, so copying the five references gives an independent
     * entry; the source must not be null.
     */
    public MusicModel(MusicModel music) {
        mId = music.mId;
        mName = music.mName;
        mUrl = music.mUrl;
        mLabel = music.mLabel;
        mVersion = music.mVersion;
    }

    /**
     * Reads in the exact order writeToParcel writes (id, name, url, label, version); reordering
     * either side shifts every value into the wrong field.
     */
    protected MusicModel(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mUrl = in.readString();
        mLabel = in.readString();
        mVersion = in.readString();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mUrl);
        dest.writeString(mLabel);
        dest.writeString(mVersion);
    }

    /**
     * Required by Parcelable; the platform uses it to rebuild single entries and typed arrays from
     * a Parcel.
     */
    public static final Creator<MusicModel> CREATOR = new Creator<MusicModel>() {
        @Override
        public MusicModel createFromParcel(Parcel in) {
            return new MusicModel(in);
        }

        @Override
        public MusicModel[] newArray(int size) {
            return new MusicModel[size];
        }
    };

    @Override
    public String toString() {
        // Label and version are left out of this text.
        return "MusicModel{id=" + mId + ", name=" + mName + ", url=" + mUrl + "}";
    }
}
