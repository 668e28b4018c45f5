/*
 * Carries one banner's picture, link, type, id, topic id and topic name. Gson fills every field
 * except the topic id from JSON, and the Parcelable methods copy all six fields through a parcel.
 */
package com.garlanex.app.model.homepage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Home page banner, filled from JSON through the SerializedName keys and also passed as a Parcelable.
 */
public class Banner implements Parcelable {
    @SerializedName("thumb")
    private String mPic;
    @SerializedName("url")
    private String mUrl;
    /**
     * Unlike the other fields, mTopicId has no SerializedName key. It is set only through its setter and the
     * parcel.
     */
    private String mTopicId;
    /**
     * mType is a primitive, so it reads 0 when the JSON has no type key.
     */
    @SerializedName("type")
    private int mType;

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mTopicName;

    public String getTopicName() {
        return mTopicName;
    }

    public void setmTopicName(String mTopicName) {
        this.mTopicName = mTopicName;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Writes the six fields in a fixed order that createFromParcel reads back one for one, so
        // any reordering must change both sides.
        dest.writeString(mPic);
        dest.writeString(mUrl);
        dest.writeString(mTopicId);
        dest.writeInt(mType);
        dest.writeString(mId);
        dest.writeString(mTopicName);
    }

    /**
     * Creator that Android uses to rebuild Banners and to size arrays of them.
     */
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }

        @Override
        public Banner createFromParcel(Parcel source) {

            // Builds the object through the no-argument constructor and setters. Each read takes
            // the next value, so the calls follow the write order: pic, url, topic id, type, id,
            // topic name.
            Banner model = new Banner();
            model.setPic(source.readString());
            model.setUrl(source.readString());
            model.setTopicId(source.readString());
            model.setType(source.readInt());
            model.setId(source.readString());
            model.setmTopicName(source.readString());
            return model;
        }
    };

    public String getPic() {
        return mPic;
    }

    public void setPic(String mPic) {
        this.mPic = mPic;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getTopicId() {
        return mTopicId;
    }

    public void setTopicId(String mTopicId) {
        this.mTopicId = mTopicId;
    }
}
