/*
 * Describes one object to upload: a destination objectKey, either a text value or a byte array,
 * and a MIME type. The image factories put the local image path in text, while createJson encodes
 * its content to UTF-8 bytes in data. Instances map to a LiteOrm table and are passed between
 * Android components as a Parcelable.
 */
package com.garlanex.app.common.platform.oss;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Table;

import java.io.UnsupportedEncodingException;

@Table(value = "t_upload_param")
public class UploadParam implements Parcelable {

    public String objectKey;
    public byte[] data;
    public String text;
    public String mimeType;
    public String remark;

    public boolean checked;

    /**
     * Leaves data null, so a constructor never sets both text and data.
     */
    public UploadParam(String objectKey, String text) {
        this.objectKey = objectKey;
        this.text = text;
        this.data = null;
    }

    public UploadParam(String objectKey, byte[] data) {
        this.objectKey = objectKey;
        this.data = data;
        this.text = null;
    }

    /**
     * The image path is only stored in text; the file is not opened or read here.
     */
    public static UploadParam createJpeg(String objectKey, String imageFilePath) {
        UploadParam param = new UploadParam(objectKey, imageFilePath);
        param.mimeType = "image/jpeg";
        return param;
    }

    public static UploadParam createPng(String objectKey, String imageFilePath) {
        UploadParam param = new UploadParam(objectKey, imageFilePath);
        param.mimeType = "image/png";
        return param;
    }

    public static UploadParam createWebp(String objectKey, String imageFilePath) {
        UploadParam param = new UploadParam(objectKey, imageFilePath);
        param.mimeType = "image/webp";
        return param;
    }

    /**
     * Java requires UTF-8 support, so the catch branch that leaves param null does not run in
     * practice.
     */
    public static UploadParam createJson(String objectKey, String jsonContent) {
        UploadParam param = null;
        try {
            param = new UploadParam(objectKey, jsonContent.getBytes("utf-8"));
            param.mimeType = "text/json";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; after a round trip, remark is
     * null and checked is false.
     */
    protected UploadParam(Parcel in) {
        objectKey = in.readString();
        text = in.readString();
        data = in.createByteArray();
        mimeType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // remark and checked are not parcelled
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectKey);
        dest.writeString(text);
        // A null array is written as null and createByteArray restores it as null, so text-only
        // params keep data null.
        dest.writeByteArray(data);
        dest.writeString(mimeType);
    }

    public static final Parcelable.Creator<UploadParam> CREATOR = new Parcelable.Creator<UploadParam>() {
        @Override
        public UploadParam createFromParcel(Parcel in) {
            return new UploadParam(in);
        }

        @Override
        public UploadParam[] newArray(int size) {
            return new UploadParam[size];
        }
    };
}
