/*
 * Holds a design topic's id, title, image links and version. Gson fills it from the JSON keys in
 * the annotations, and the Parcelable methods copy it through a parcel.
 */
package com.garlanex.app.model.homepage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DesignTopicModel implements Parcelable {
    @SerializedName("id")
    private String mId;
    /**
     * mName is read from the JSON key title, not name.
     */
    @SerializedName("title")
    private String mName;

    @SerializedName("firstImgUrl")
    private String mFirstImage;
    @SerializedName("thumb")
    private String mThumb;
    @SerializedName("version")
    private String mVersion;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getFirstImage() {
        return mFirstImage;
    }

    public void setFirstImage(String mFirstImage) {
        this.mFirstImage = mFirstImage;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String mThumb) {
        this.mThumb = mThumb;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is id, name, thumb, first image, version, which differs from the field
        // declaration order. createFromParcel reads in this same order; swapping thumb and first
        // image on one side only would silently exchange the two links.
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mThumb);
        dest.writeString(mFirstImage);
        dest.writeString(mVersion);
    }

    public static final Creator<DesignTopicModel> CREATOR = new Creator<DesignTopicModel>() {
        @Override
        public DesignTopicModel createFromParcel(Parcel source) {

            // Rebuilds the object through the default constructor and setters, each read consuming
            // the next string in write order.
            DesignTopicModel model = new DesignTopicModel();
            model.setId(source.readString());
            model.setName(source.readString());
            model.setThumb(source.readString());
            model.setFirstImage(source.readString());
            model.setVersion(source.readString());

            return model;
        }

        @Override
        public DesignTopicModel[] newArray(int size) {
            return new DesignTopicModel[size];
        }
    };
}
