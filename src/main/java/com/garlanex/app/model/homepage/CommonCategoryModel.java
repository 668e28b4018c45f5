/*
 * Template category mapped by Gson and passed as a Parcelable. CREATOR rebuilds it through the
 * implicit no-arg constructor and the setters, instead of through a Parcel constructor.
 */
package com.garlanex.app.model.homepage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Template category. An id of -1 marks a keyword page, whose keyword is then kept in thumb.
 */
public class CommonCategoryModel implements Parcelable {
    /**
     * The id is an int, so a missing JSON key leaves 0, which differs from the -1 keyword marker.
     */
    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("thumb")
    private String mThumb;

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String mThumb) {
        this.mThumb = mThumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, name, thumb must match the three reads in createFromParcel.
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mThumb);
    }

    public static final Creator<CommonCategoryModel> CREATOR = new Creator<CommonCategoryModel>() {
        @Override
        public CommonCategoryModel createFromParcel(Parcel source) {
            // The class declares no constructor, so this uses the implicit default one, and the
            // setters restore the fields in write order.
            CommonCategoryModel model = new CommonCategoryModel();
            model.setId(source.readInt());
            model.setName(source.readString());
            model.setThumb(source.readString());
            return model;
        }

        @Override
        public CommonCategoryModel[] newArray(int size) {
            return new CommonCategoryModel[size];
        }
    };
}
