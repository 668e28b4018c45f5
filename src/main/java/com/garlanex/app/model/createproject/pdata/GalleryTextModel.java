/*
 * Describes a styled text block through string fields for content, size, line height, position,
 * font color, font size and opacity. It goes through a Parcel in one fixed order shared by the
 * constructor and writeToParcel. It is written to and read from JSON with each field under its own
 * key, and clone builds on the parent's copy.
 */
package com.garlanex.app.model.createproject.pdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public class GalleryTextModel extends JSONDataModel implements Parcelable {
    /**
     * Every field defaults to an empty string, and readJson's optString gives an empty string
     * again for a missing key.
     */
    private String con = "";
    private String height = "";

    private String lineheight = "";
    private String width = "";
    private String left = "";
    private String fontcolor = "";
    private String fontsize = "";
    private String top = "";
    private String opacity = "";
    public GalleryTextModel() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them: con, height, lineheight, width,
     * left, fontcolor, fontsize, top, opacity. A change to one side must be matched on the other.
     */
    protected GalleryTextModel(Parcel in) {
        con = in.readString();
        height = in.readString();
        lineheight = in.readString();
        width = in.readString();
        left = in.readString();
        fontcolor = in.readString();
        fontsize = in.readString();
        top = in.readString();
        opacity = in.readString();
    }

    @Override
    public GalleryTextModel clone() {
        GalleryTextModel galleryTextModel = (GalleryTextModel) super.clone();
        // A null result from the parent's clone is returned as is.
        if (galleryTextModel == null)
            return null;
        galleryTextModel.con = con;
        galleryTextModel.height = height;
        galleryTextModel.width = width;
        galleryTextModel.left = left;
        galleryTextModel.fontcolor = fontcolor;
        galleryTextModel.fontsize = fontsize;
        galleryTextModel.top = top;
        galleryTextModel.opacity = opacity;
        return galleryTextModel;
    }

    /**
     * readParcelable in GalleryItemModel relies on this CREATOR to rebuild title and content
     * blocks from a Parcel.
     */
    public static final Creator<GalleryTextModel> CREATOR = new Creator<GalleryTextModel>() {
        @Override
        public GalleryTextModel createFromParcel(Parcel in) {
            return new GalleryTextModel(in);
        }

        @Override
        public GalleryTextModel[] newArray(int size) {
            return new GalleryTextModel[size];
        }
    };

    public String getCon() {
        return con;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getLineheight() {
        return lineheight;
    }

    public void setLineheight(String lineheight) {
        this.lineheight = lineheight;
    }

    public String getOpacity() {
        return opacity;
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getFontcolor() {
        return fontcolor;
    }

    public void setFontcolor(String fontcolor) {
        this.fontcolor = fontcolor;
    }

    public String getFontsize() {
        return fontsize;
    }

    public void setFontsize(String fontsize) {
        this.fontsize = fontsize;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(con);
        dest.writeString(height);
        dest.writeString(lineheight);
        dest.writeString(width);
        dest.writeString(left);
        dest.writeString(fontcolor);
        dest.writeString(fontsize);
        dest.writeString(top);
        dest.writeString(opacity);
    }

    @Override
    public void readJson(JSONObject object) {
        // A null object returns at once, without calling the parent's readJson. So when
        // GalleryItemModel passes null for a key that is not an object, every field keeps its
        // current value.
        if (object == null) {
            return;
        }
        super.readJson(object);
        // Each key read here matches a key written by writeJson, so writing a block and reading it
        // back restores these fields.
        con = object.optString("con");
        height = object.optString("height");
        lineheight = object.optString("lineheight");
        width = object.optString("width");
        left = object.optString("left");
        fontcolor = object.optString("fontcolor");
        fontsize = object.optString("fontsize");
        top = object.optString("top");
        opacity = object.optString("opacity");
    }

    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        super.writeJson(writer);
        // Every field is written even when empty, so the key set is fixed; for example, a fresh
        // block writes nine keys with empty strings, plus whatever the parent writes.
        writer.name("con").value(con);
        writer.name("height").value(height);
        writer.name("lineheight").value(lineheight);
        writer.name("width").value(width);
        writer.name("left").value(left);
        writer.name("fontcolor").value(fontcolor);
        writer.name("fontsize").value(fontsize);
        writer.name("top").value(top);
        writer.name("opacity").value(opacity);
    }

}
