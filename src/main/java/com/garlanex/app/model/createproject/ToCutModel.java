/*
 * Holds an image url with its width and height as strings, a scale, a ratio string, a location
 * array and a scale-changed flag, and moves them across a Parcel. The creator rebuilds the object
 * field by field, first through the public constructor and then through the setters.
 */
package com.garlanex.app.model.createproject;

import android.os.Parcel;
import android.os.Parcelable;

public class ToCutModel implements Parcelable {
    private String mUrl;
    private String mWidth;
    private String mHeight;
    private float mScale;
    private String mW_divide_h;
    private float[] mLocation;
    private boolean mScaleChange;

    public ToCutModel() {

    }

    /**
     * Scale, ratio and flag keep their defaults (0, null, false) until their setters are called.
     */
    public ToCutModel(String mUrl, String mWidth, String mHeight, float[] location) {
        this.mUrl = mUrl;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        mLocation = location;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getWidth() {
        return mWidth;
    }

    public void setWidth(String width) {
        this.mWidth = width;
    }

    public String getHeight() {
        return mHeight;
    }

    public void setHeight(String height) {
        this.mHeight = height;
    }

    public float[] getLocation() {
        return mLocation;
    }

    public void setLocation(float[] location) {
        this.mLocation = location;
    }

    public String getW_divide_h() {
        return mW_divide_h;
    }

    public void setW_divide_h(String w_divide_h) {
        this.mW_divide_h = w_divide_h;
    }

    public boolean isScaleChange() {
        return mScaleChange;
    }

    public void setScaleChange(boolean scaleChange) {
        this.mScaleChange = scaleChange;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written order is url, width, height, ratio, flag, location, scale. createFromParcel reads in that
     * same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mUrl);
        parcel.writeString(mWidth);
        parcel.writeString(mHeight);
        parcel.writeString(mW_divide_h);
        // Stored as 1 or 0, and the reader treats any nonzero int as true.
        if (mScaleChange) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }
        // The reader supplies a fixed array of four floats, and Parcel.readFloatArray requires the
        // written length to match that array. location must therefore be non-null and hold exactly
        // four values when the object is parceled.
        parcel.writeFloatArray(mLocation);
        parcel.writeFloat(mScale);
    }

    @Override
    public String toString() {
        // Concatenates the values without separators and reads location[2] and location[3], so
        // location must be non-null with at least four entries. Example: flag true, scale 1.5,
        // entries 100 and 200, ratio "0.75" gives "true1.5100.0200.00.75".
        return "" + mScaleChange + mScale + mLocation[2] + mLocation[3] + mW_divide_h;
    }

    public static final Parcelable.Creator<ToCutModel> CREATOR = new Parcelable.Creator<ToCutModel>() {

        @Override
        public ToCutModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads yield url, width and
            // height in that order. location is passed as null here and is set later from the
            // Parcel.
            ToCutModel toCutModel = new ToCutModel(in.readString(), in.readString(), in.readString(), null);
            toCutModel.setW_divide_h(in.readString());
            if (in.readInt() == 0) {
                toCutModel.setScaleChange(false);
            } else {
                toCutModel.setScaleChange(true);
            }
            float[] location = new float[4];
            in.readFloatArray(location);
            toCutModel.setLocation(location);
            toCutModel.setScale(in.readFloat());
            return toCutModel;
        }

        @Override
        public ToCutModel[] newArray(int size) {
            return new ToCutModel[size];
        }
    };
}
