/*
 * Holds a gallery element's settings: a list of GalleryItemModel entries plus five string layout
 * values. The same fields move along three paths that must stay in step. The Parcel constructor
 * reads in the order writeToParcel writes, readJson and writeJson carry the fields through JSON,
 * and clone copies each item. Every path hands off to the superclass first, so its fields come
 * before this class's.
 */
package com.garlanex.app.model.createproject.pdata;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.util.JsonWriter;

import com.garlanex.app.model.createproject.BaseItemDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 画廊
 */
@SuppressLint("ParcelCreator")
public class GalleryViewDataModel extends BaseItemDataModel{

    /**
     * May be null until it is set or filled by readJson; clone and writeJson both check for that.
     */
    private List<GalleryItemModel> data;
    /**
     * Defaults to an empty string, like the other strings here, so writeJson emits "" rather than
     * null for values that were never set.
     */
    private String slideNum ="";
    private String picHeight = "";
    private String picWidth = "";
    private String picTop = "";
    private String picLeft = "";

    public GalleryViewDataModel(){

    }

    protected GalleryViewDataModel(Parcel in) {
        super(in);
        data = new ArrayList<>();
        // The list comes right after the superclass fields because writeToParcel writes it first;
        // its entries are rebuilt with the given class loader.
        in.readList(data, CREATOR.getClass().getClassLoader());
        slideNum = in.readString();
        picHeight = in.readString();
        picWidth = in.readString();
        picTop = in.readString();
        picLeft = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(data);
        dest.writeString(slideNum);
        dest.writeString(picHeight);
        dest.writeString(picWidth);
        dest.writeString(picTop);
        dest.writeString(picLeft);
    }

    public List<GalleryItemModel> getData() {
        return data;
    }

    public void setData(List<GalleryItemModel> data) {
        this.data = data;
    }

    public String getSlideNum() {
        return slideNum;
    }

    public void setSlideNum(String slideNum) {
        this.slideNum = slideNum;
    }

    public String getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(String picHeight) {
        this.picHeight = picHeight;
    }

    public String getPicWidth() {
        return picWidth;
    }

    public void setPicWidth(String picWidth) {
        this.picWidth = picWidth;
    }

    public String getPicTop() {
        return picTop;
    }

    public void setPicTop(String picTop) {
        this.picTop = picTop;
    }

    public String getPicLeft() {
        return picLeft;
    }

    public void setPicLeft(String picLeft) {
        this.picLeft = picLeft;
    }

    @Override
    public GalleryViewDataModel clone() {
        GalleryViewDataModel model = (GalleryViewDataModel) super.clone();
        // Each item is cloned, so edits to the copy's items leave the original's alone; a null
        // list becomes an empty list in the copy.
        List<GalleryItemModel> modelData = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                modelData.add(data.get(i).clone());
            }
        }
        model.data = modelData;
        model.slideNum = slideNum;
        model.picHeight = picHeight;
        model.picWidth = picWidth;
        model.picTop = picTop;
        model.picLeft = picLeft;
        return model;
    }

    @Override
    public void readJson(JSONObject json) {
        super.readJson(json);
        // optString gives an empty string for a missing key, so absent keys clear earlier values.
        slideNum = json.optString("slideNum");
        picHeight = json.optString("picHeight");
        picWidth = json.optString("picWidth");
        picTop = json.optString("picTop");
        picLeft = json.optString("picLeft");

        // The item list is touched only when "data" is an array; otherwise the current list, null
        // or not, stays as it was.
        JSONArray jsonArray = json.optJSONArray("data");
        if (jsonArray != null){
            if (null == data){
                data = new ArrayList<>();
            }else {
                // The existing list is cleared and refilled in place, so anyone holding the list
                // from getData sees the new items.
                data.clear();
            }
            for (int i = 0;i < jsonArray.length(); i++){
                JSONObject subJson = jsonArray.optJSONObject(i);
                // Entries that are not objects are skipped: [{...}, 5, {...}] gives two items.
                if (subJson != null){
                    GalleryItemModel subItem = new GalleryItemModel();
                    subItem.readJson(subJson);
                    data.add(subItem);
                }
            }
        }
    }

    @Override
    public void writeJson(JsonWriter jsonWriter) throws IOException {
        super.writeJson(jsonWriter);
        jsonWriter.name("slideNum").value(slideNum);
        jsonWriter.name("picHeight").value(picHeight);
        jsonWriter.name("picWidth").value(picWidth);
        jsonWriter.name("picTop").value(picTop);
        jsonWriter.name("picLeft").value(picLeft);
        // A null list leaves out the "data" key entirely, while an empty list writes []; each item
        // writes its fields into its own object.
        if (data != null){
            jsonWriter.name("data");
            jsonWriter.beginArray();
            for (int i = 0; i < data.size(); i ++) {
                jsonWriter.beginObject();
                data.get(i).writeJson(jsonWriter);
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
        }
    }

    @Override
    public JSONObject toJSONObject() {

        return super.toJSONObject();
    }
}
