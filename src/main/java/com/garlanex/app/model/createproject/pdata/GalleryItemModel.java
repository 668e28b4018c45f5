/*
 * Describes one gallery entry: optional title and content text blocks plus string layout values
 * such as position, size, picture id and type. The two text blocks are nested GalleryTextModel
 * objects that are parceled, cloned, written and read through their own methods, while the strings
 * are assigned directly. The constructor and writeToParcel share one Parcel order: title, content,
 * then the seven strings.
 */
package com.garlanex.app.model.createproject.pdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public class GalleryItemModel extends JSONDataModel implements Parcelable{
    /**
     * 标题
     */
    private GalleryTextModel titleText;
    /**
     * 左边距
     */
    private String inleft = "";
    /**
     * Each layout value is kept as a string and is empty when unset; readJson turns a missing key
     * into an empty string.
     */
    private String height = "";

    private String picid = "";
    private String intop = "";
    private String inh = "";
    private String inw = "";
    private String type = "";

    /**
     * As with titleText, null means there is no block; writeJson then omits the key and clone
     * skips it.
     */
    private GalleryTextModel contentText;

    public GalleryItemModel() {

    }

    protected GalleryItemModel(Parcel in) {
        // writeParcelable records each block's class or a null marker, so a null block comes back
        // as null. The GalleryTextModel class loader lets the platform find that class.
        titleText = in.readParcelable(GalleryTextModel.class.getClassLoader());
        contentText = in.readParcelable(GalleryTextModel.class.getClassLoader());
        inleft = in.readString();
        height = in.readString();
        picid = in.readString();
        intop = in.readString() ;
        inh = in.readString() ;
        inw = in.readString() ;
        type = in.readString() ;
    }

    public static final Creator<GalleryItemModel> CREATOR = new Creator<GalleryItemModel>() {
        @Override
        public GalleryItemModel createFromParcel(Parcel in) {
            return new GalleryItemModel(in);
        }

        @Override
        public GalleryItemModel[] newArray(int size) {
            return new GalleryItemModel[size];
        }
    };

    public GalleryTextModel getTitleText() {
        return titleText;
    }

    public void setTitleText(GalleryTextModel titleText) {
        this.titleText = titleText;
    }

    public String getInleft() {
        return inleft;
    }

    public void setInleft(String inleft) {
        this.inleft = inleft;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getPicid() {
        return picid;
    }

    public void setPicid(String picid) {
        this.picid = picid;
    }

    public String getIntop() {
        return intop;
    }

    public void setIntop(String intop) {
        this.intop = intop;
    }

    public String getInh() {
        return inh;
    }

    public void setInh(String inh) {
        this.inh = inh;
    }

    public String getInw() {
        return inw;
    }

    public void setInw(String inw) {
        this.inw = inw;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public GalleryTextModel getContentText() {
        return contentText;
    }

    public void setContentText(GalleryTextModel contentText) {
        this.contentText = contentText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(titleText,flags);
        dest.writeParcelable(contentText,flags);
        dest.writeString(inleft);
        dest.writeString(height);
        dest.writeString(picid);
        dest.writeString(intop);
        dest.writeString(inh);
        dest.writeString(inw);
        dest.writeString(type);
    }

    @Override
    public GalleryItemModel clone() {
        GalleryItemModel model = (GalleryItemModel)super.clone();
        if(model == null)
            return null;
        // Each present text block is replaced by its own clone. The strings need no such step
        // because Java strings cannot be changed.
        if(titleText != null)
            model.titleText = titleText.clone();
        if(contentText != null)
            model.contentText = contentText.clone();
        model.inleft = inleft;
        model.height = height;
        model.picid = picid;
        model.intop = intop;
        model.inh = inh;
        model.inw = inw;
        model.type = type;
        return model;
    }

    @Override
    public void readJson(JSONObject object) {
        // Unlike the other classes here, a null object returns before the parent's readJson is
        // called.
        if(object == null)
            return;
        super.readJson(object);
        // has() is tested, not the value's type, so a key holding a non-object still creates an
        // empty block: optJSONObject gives null and GalleryTextModel.readJson returns on null. A
        // missing key leaves the current block as it was.
        if(object.has("titleText")){
            titleText = new GalleryTextModel();
            JSONObject titleJson = object.optJSONObject("titleText");
            titleText.readJson(titleJson);
        }
        if(object.has("contentText")){
            contentText = new GalleryTextModel();
            JSONObject contentJson = object.optJSONObject("contentText");
            contentText.readJson(contentJson);
        }

        inleft = object.optString("inleft");
        height = object.optString("height");
        picid  = object.optString("picid");
        intop = object.optString("intop");
        inh = object.optString("inh");
        inw = object.optString("inw");
        type = object.optString("type");
    }

    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        super.writeJson(writer);
        if(titleText != null){
            writer.name("titleText");
            writer.beginObject();
            titleText.writeJson(writer);
            writer.endObject();
        }
        if(contentText != null){
            writer.name("contentText");
            writer.beginObject();
            contentText.writeJson(writer);
            writer.endObject();
        }
        // The seven strings are written unconditionally after any text blocks, so the output
        // always has these keys, even when they are empty.
        writer.name("inleft").value(inleft);
        writer.name("height").value(height);
        writer.name("picid").value(picid);
        writer.name("intop").value(intop);
        writer.name("inh").value(inh);
        writer.name("inw").value(inw);
        writer.name("type").value(type);
    }


}
