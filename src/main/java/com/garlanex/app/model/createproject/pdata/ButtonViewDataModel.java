/*
 * Extends the text view model with a url string and handles it after the parent's data in every
 * form of serialization: in the Parcel, in JSON output and in JSON input.
 */
package com.garlanex.app.model.createproject.pdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public class ButtonViewDataModel extends TextViewDataModel implements Parcelable {

    /**
     * Button的点击事件
     */
    private String url = "";

    public ButtonViewDataModel() {
    }

    /**
     * super(in) must run first because writeToParcel writes the parent's data before url, and the
     * reads must mirror that order.
     */
    protected ButtonViewDataModel(Parcel in) {
        super(in);
        url = in.readString();
    }

    public static final Creator<ButtonViewDataModel> CREATOR = new Creator<ButtonViewDataModel>() {
        @Override
        public ButtonViewDataModel createFromParcel(Parcel in) {
            return new ButtonViewDataModel(in);
        }

        @Override
        public ButtonViewDataModel[] newArray(int size) {
            return new ButtonViewDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    @Override
    public TextViewDataModel clone() {
        // The declared return type is the parent's, but the object is cast to this class so url
        // can be set on it.
        ButtonViewDataModel model = (ButtonViewDataModel)super.clone();
        model.url = url;
        return model;
    }

    @Override
    public void readJson(JSONObject object) {
        super.readJson(object);
        url = object.optString("url");
    }

    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        super.writeJson(writer);
        // url is written unconditionally, so the output always has this key, even when it is
        // empty.
        writer.name("url").value(url);
    }




}
