/*
 * Holds the content and style of one text element on top of what StandardElementDataModel keeps,
 * and moves it through three channels: an Android Parcel, a JsonWriter/JSONObject pair, and clone.
 * Each channel handles the parent's part first and then this class's fields, so parent data always
 * comes before these values. The parcel and the JSON key order do not depend on each other, but
 * within the parcel the writer and the reader must list the fields in the same order. The font
 * fields travel through JSON and clone only, not through the parcel.
 */
package com.garlanex.app.model.createproject.pdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public class TextViewDataModel extends StandardElementDataModel implements Parcelable, JsonData {
    /**
     * The String fields start as empty strings, so a new instance returns "" rather than null
     * until a setter, the parcel or readJson replaces them.
     */
    private String con = "";
    private String afterpara = "";
    private String tl = "";
    private String lineheight = "";
    private String ftcolor = "";
    private String boxshadow = "";

    private String version = "";
    private String ftsize = "";
    private String textalign = "";
    /**
     * fontbold and udl start as false, like fontitalic, which is set to false explicitly.
     */
    private boolean fontbold;
    private boolean udl;
    private String marginTop = "";
    private String prepara = "";
    private boolean fontitalic = false;
    private String textvalign = "";

    /**
     * The font fields have no initializer, so the strings start as null and the timestamp as 0.
     * They are not written to the parcel, so a copy rebuilt from a parcel keeps these defaults.
     */
    private String fontUrl;
    private String fontTag;
    private String fontId;
    private long fontChangeTimeStamp;


    public long getFontChangeTimeStamp() {
        return fontChangeTimeStamp;
    }

    public void setFontChangeTimeStamp(long fontChangeTimeStamp) {
        this.fontChangeTimeStamp = fontChangeTimeStamp;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public String getFontTag() {
        return fontTag;
    }

    public void setFontTag(String fontTag) {
        this.fontTag = fontTag;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    /**
     * Leaves every field at its initial value; CREATOR uses the Parcel constructor instead.
     */
    public TextViewDataModel() {
    }

    /**
     * Reads the parent's part first, then its own fields in exactly the order writeToParcel writes
     * them. Moving one read shifts every later value into the wrong field.
     */
    protected TextViewDataModel(Parcel in) {
        super(in);
        con = in.readString();
        afterpara = in.readString();
        tl = in.readString();
        lineheight = in.readString();
        ftcolor = in.readString();
        boxshadow = in.readString();
        version = in.readString();
        ftsize = in.readString();
        textalign = in.readString();
        // Booleans use an inverted int code: 0 means true and any other value means false. This
        // matches writeToParcel, which writes 0 for true and 1 for false.
        fontbold = in.readInt() == 0 ;
        udl = in.readInt() == 0 ;
        marginTop = in.readString();
        prepara = in.readString();
        fontitalic = in.readInt() == 0 ;
        textvalign = in.readString();
    }

    public String getTextvalign() {
        return textvalign;
    }

    public void setTextvalign(String textvalign) {
        this.textvalign = textvalign;
    }

    public String getCon() {
        return con;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public String getAfterpara() {
        return afterpara;
    }

    public void setAfterpara(String afterpara) {
        this.afterpara = afterpara;
    }

    public String getTl() {
        return tl;
    }

    public void setTl(String tl) {
        this.tl = tl;
    }

    public String getLineheight() {
        return lineheight;
    }

    public void setLineheight(String lineheight) {
        this.lineheight = lineheight;
    }

    public String getFtcolor() {
        return ftcolor;
    }

    public void setFtcolor(String ftcolor) {
        this.ftcolor = ftcolor;
    }

    public String getBoxshadow() {
        return boxshadow;
    }

    public void setBoxshadow(String boxshadow) {
        this.boxshadow = boxshadow;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFtsize() {
        return ftsize;
    }

    public void setFtsize(String ftsize) {
        this.ftsize = ftsize;
    }

    public String getTextalign() {
        return textalign;
    }

    public void setTextalign(String textalign) {
        this.textalign = textalign;
    }

    public boolean isUdl() {
        return udl;
    }

    public void setUdl(boolean udl) {
        this.udl = udl;
    }

    public String getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(String marginTop) {
        this.marginTop = marginTop;
    }

    public String getPrepara() {
        return prepara;
    }

    public void setPrepara(String prepara) {
        this.prepara = prepara;
    }


    public boolean isFontbold() {
        return fontbold;
    }

    public void setFontbold(boolean fontbold) {
        this.fontbold = fontbold;
    }

    public boolean isFontitalic() {
        return fontitalic;
    }

    public void setFontitalic(boolean fontitalic) {
        this.fontitalic = fontitalic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first, matching super(in) in the constructor, so the parent's values
        // sit at the front of the parcel.
        super.writeToParcel(dest, flags);
        dest.writeString(con);
        dest.writeString(afterpara);
        dest.writeString(tl);
        dest.writeString(lineheight);
        dest.writeString(ftcolor);
        dest.writeString(boxshadow);
        dest.writeString(version);
        dest.writeString(ftsize);
        dest.writeString(textalign);
        // Writes 0 for true and 1 for false; the parcel constructor decodes with == 0, so both
        // sides must change together.
        dest.writeInt(fontbold ? 0:1);
        dest.writeInt(udl ? 0:1);
        dest.writeString(marginTop);
        dest.writeString(prepara);
        dest.writeInt(fontitalic ? 0:1);
        dest.writeString(textvalign);
    }

    /**
     * Lets Android rebuild the model from a parcel by calling the protected constructor; newArray
     * only allocates an array of nulls.
     */
    public static final Creator<TextViewDataModel> CREATOR = new Creator<TextViewDataModel>() {
        @Override
        public TextViewDataModel createFromParcel(Parcel in) {
            return new TextViewDataModel(in);
        }

        @Override
        public TextViewDataModel[] newArray(int size) {
            return new TextViewDataModel[size];
        }
    };

    /**
     * Starts from the parent's clone and then assigns each field of this class. Strings are
     * immutable, so sharing the references still leaves the two copies independent.
     */
    @Override
    public TextViewDataModel clone() {
        TextViewDataModel p = (TextViewDataModel)super.clone();
        p.con = con;
        p.afterpara = afterpara;
        p.tl = tl;
        p.lineheight = lineheight;
        p.ftcolor = ftcolor;
        p.boxshadow = boxshadow;

        p.version = version;
        p.ftsize = ftsize;
        p.textalign = textalign;
        p.fontbold = fontbold;
        p.udl = udl;
        p.marginTop = marginTop;
        p.prepara = prepara;
        p.fontitalic = fontitalic;
        p.textalign = textalign;
        p.version = version;
        p.fontTag = fontTag;
        p.fontId = fontId;
        p.fontUrl = fontUrl;
        p.fontChangeTimeStamp = fontChangeTimeStamp;
        return p;

    }

    /**
     * Returns just the con field, without any of the style values.
     */
    @Override
    public String toString() {
        return con;
    }

    /**
     * Writes the parent's keys first, then one key per field, under the same name that readJson
     * looks up.
     */
    @Override
    public void writeJson(JsonWriter jsonWriter) throws IOException {
        super.writeJson(jsonWriter);
        jsonWriter.name("con").value(con);
        jsonWriter.name("afterpara").value(afterpara);
        jsonWriter.name("tl").value(tl);
        jsonWriter.name("lineheight").value(lineheight);
        jsonWriter.name("ftcolor").value(ftcolor);
        jsonWriter.name("boxshadow").value(boxshadow);
        jsonWriter.name("version").value(version);
        jsonWriter.name("ftsize").value(ftsize);
        jsonWriter.name("textalign").value(textalign);
        jsonWriter.name("fontbold").value(fontbold);
        jsonWriter.name("udl").value(udl);
        jsonWriter.name("marginTop").value(marginTop);
        jsonWriter.name("prepara").value(prepara);
        jsonWriter.name("fontitalic").value(fontitalic);
        // The font strings may be null; JsonWriter writes them as JSON null, which readJson turns
        // back into null.
        jsonWriter.name("fontTag").value(fontTag);
        jsonWriter.name("fontId").value(fontId);
        jsonWriter.name("fontUrl").value(fontUrl);
        jsonWriter.name("fontChangeTimeStamp").value(fontChangeTimeStamp);
        jsonWriter.name("textvalign").value(textvalign);

    }

    /**
     * Reads the parent's part first, then each field by key. A missing key falls back to a default
     * instead of throwing: "" for strings, false for booleans, 0 for the timestamp.
     */
    @Override
    public void readJson(JSONObject jsonObject) {
        super.readJson(jsonObject);
        con = jsonObject.optString("con");
        afterpara = jsonObject.optString("afterpara");
        tl = jsonObject.optString("tl");
        lineheight = jsonObject.optString("lineheight");
        ftcolor = jsonObject.optString("ftcolor");
        boxshadow = jsonObject.optString("boxshadow");
        version = jsonObject.optString("version");
        ftsize = jsonObject.optString("ftsize");
        textalign = jsonObject.optString("textalign");
        fontbold = jsonObject.optBoolean("fontbold");
        udl = jsonObject.optBoolean("udl");
        marginTop = jsonObject.optString("marginTop");
        prepara = jsonObject.optString("prepara");
        fontitalic = jsonObject.optBoolean("fontitalic");
        textvalign = jsonObject.optString("textvalign");
        // isNull is true for a missing key or a JSON null. Checking it first keeps a written null
        // as null, instead of the text "null" that optString would return for it.
        fontTag = jsonObject.isNull("fontTag") ? null : jsonObject.optString("fontTag");
        fontId = jsonObject.isNull("fontId") ? null : jsonObject.optString("fontId");
        fontUrl = jsonObject.isNull("fontUrl") ? null : jsonObject.optString("fontUrl");
        // optLong yields 0 when the key is missing or its value cannot be read as a number.
        fontChangeTimeStamp = jsonObject.optLong("fontChangeTimeStamp");
    }

}
