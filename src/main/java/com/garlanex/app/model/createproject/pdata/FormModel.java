/*
 * One form field with an id, a name and a type. It is read from and written to project JSON
 * through the JSONDataModel hooks, copied through the parent's clone and parcelled for Android.
 * The JSON and clone paths call the superclass first and then handle the fields in the order id,
 * name, type.
 */
package com.garlanex.app.model.createproject.pdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

/**
 * One field of a form element (an entry of its qlist): id, name and type.
 */
public class FormModel extends JSONDataModel implements Parcelable {
    /**
     * Fields start as empty strings, so a model built by hand writes "" rather than null.
     */
    private String id = "";
    private String name = "";
    private String type = "";

    public FormModel() {
    }

    /**
     * Only these three strings travel through a Parcel; nothing held by JSONDataModel is written
     * or read here.
     */
    protected FormModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
    }

    public static final Creator<FormModel> CREATOR = new Creator<FormModel>() {
        @Override
        public FormModel createFromParcel(Parcel in) {
            return new FormModel(in);
        }

        @Override
        public FormModel[] newArray(int size) {
            return new FormModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public FormModel clone() {
        // The parent's clone may give null, which is passed on as is; otherwise copying the string
        // references is enough because strings are immutable.
        FormModel formModel = (FormModel) super.clone();
        if (formModel == null)
            return null;
        formModel.id = id;
        formModel.name = name;
        formModel.type = type;
        return formModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
    }

    @Override
    public void readJson(JSONObject object) {
        super.readJson(object);
        // optString yields an empty string for a missing key, so a field missing from the JSON
        // reads back as "".
        id = object.optString("id");
        name = object.optString("name");
        type = object.optString("type");
    }

    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        super.writeJson(writer);
        writer.name("id").value(id);
        writer.name("name").value(name);
        writer.name("type").value(type);
    }
}
