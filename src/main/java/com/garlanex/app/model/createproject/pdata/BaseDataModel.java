/*
 * Carries a uid, a background color and an opacity as strings. It serializes them to an Android
 * Parcel, writes them to a JsonWriter stream and reads them from a JSONObject, with both JSON
 * methods layered on the parent's. The Parcel constructor and writeToParcel must keep the same
 * field order, and CREATOR is what the platform uses to rebuild instances from a Parcel.
 */
package com.garlanex.app.model.createproject.pdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public class BaseDataModel extends JSONDataModel implements Parcelable {
    /**
     * 该模版的标识id
     */
    private String uid="";
    /**
     * 模版的背景颜色
     */
    private String bgcolor="";
    private String opacity="" ;

    public BaseDataModel(){

    }
    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOpacity(){
        return opacity ;
    }

    public void setOpacity(String opacity){
        this.opacity = opacity ;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: uid, bgcolor, then opacity.
     * Changing either side alone would shift every value, and writeToParcel sends only these three
     * fields.
     */
    protected BaseDataModel(Parcel in) {
        uid = in.readString();
        bgcolor = in.readString();
        opacity = in.readString();
    }

    /**
     * The platform finds CREATOR by this exact name to build a model, or an array of them, from a
     * Parcel.
     */
    public static final Creator<BaseDataModel> CREATOR = new Creator<BaseDataModel>() {
        @Override
        public BaseDataModel createFromParcel(Parcel in) {
            return new BaseDataModel(in);
        }

        @Override
        public BaseDataModel[] newArray(int size) {
            return new BaseDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(bgcolor);
        dest.writeString(opacity);
    }

    @Override
    protected BaseDataModel clone() {
        BaseDataModel model = (BaseDataModel)super.clone();
        if(model == null)
            return null;
        model.uid = uid;
        model.bgcolor = bgcolor;
        model.opacity = opacity;
        return model;
    }
    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        super.writeJson(writer);

        // A key is skipped only for null, and an empty string is still written, so a fresh model
        // writes all three keys with empty values.
        if(opacity!=null)
            writer.name("opacity").value(opacity) ;
        if(uid!=null)
            writer.name("uid").value(uid);
        if(bgcolor != null)
            writer.name("bgcolor").value(bgcolor);
    }

    @Override
    public void readJson(JSONObject object) {
        super.readJson(object);
        opacity = object.optString("opacity");
        uid = object.optString("uid");
        bgcolor = object.optString("bgcolor");
    }
}
