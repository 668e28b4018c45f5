/*
 * Holds a named width-by-height cutout ratio plus a visibility flag, and carries it between
 * Android components as a Parcelable. The Parcel constructor reads the fields in the same order
 * that writeToParcel writes them. CREATOR is the entry point Android uses to rebuild single
 * instances and arrays.
 */
package com.garlanex.app.postereditor.resource.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 抠图比例
 */
public class CutoutRatioData implements Parcelable {
    private String name;
    private float width;
    private float height;
    private boolean visible; // 比例图片是否显示

    public CutoutRatioData(String name, float width, float height, boolean visible) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.visible = visible;
    }

    /**
     * The no-argument constructor leaves name null, both sizes 0 and visible false until the
     * setters fill them.
     */
    public CutoutRatioData() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return this.width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return this.height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * The write order must match the Parcel constructor below: name, then width, then height, then visible.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        // visible is packed into one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads back in write order; changing either side alone shifts every later field.
     */
    protected CutoutRatioData(Parcel in) {
        this.name = in.readString();
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.visible = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CutoutRatioData> CREATOR = new Parcelable.Creator<CutoutRatioData>() {
        @Override
        public CutoutRatioData createFromParcel(Parcel source) {
            return new CutoutRatioData(source);
        }

        @Override
        public CutoutRatioData[] newArray(int size) {
            // Returns an array of nulls sized for Parcel's typed-array reading.
            return new CutoutRatioData[size];
        }
    };
}
