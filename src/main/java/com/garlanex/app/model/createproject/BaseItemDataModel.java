/*
 * Holds the style and layout attributes of one item as strings and moves them through three
 * formats: an Android Parcel, hand-written JSON via writeJson and readJson, and Gson reflection
 * via fromJson. Each format hands off to BaseDataModel first, so the base fields always come
 * before these in a Parcel and in the JSON object. writeJson leaves out empty strings, and
 * readJson turns absent keys into empty strings, so an item read back from its own output ends up
 * with the same string values. The hyphenated border keys are spelled the same on every JSON path:
 * by annotation for Gson and by literal names elsewhere.
 */
package com.garlanex.app.model.createproject;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonWriter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.garlanex.app.model.createproject.pdata.BaseDataModel;
import com.garlanex.app.util.model.JsonUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * json 文件
 */
public class BaseItemDataModel extends BaseDataModel implements Parcelable {
    /**
     * Every attribute is a String that defaults to "", and a field that is empty or was set to
     * null is skipped by writeJson rather than written as null.
     */
    private String rotate = "";

    /**
     * //是否隐藏
     */
    private String show = "";

    /**
     * //类型
     */
    private String type = "";

    private String height = "";
    /**
     * //宽度
     */
    private String width = "";

    private String key = "";

    /**
     * //top
     */
    private String top = "";

    /**
     * //left
     */
    private String left = "";

    private String speed = "";

    /**
     * h and w are kept apart from height and width: each of the four has its own JSON key and its
     * own Parcel slot.
     */
    private String h = "";

    private String w = "";
    private String delay = "";

    private String borderradius = "";
    /**
     * Gson maps the hyphenated JSON key onto this underscore field, while writeJson and readJson
     * spell the same key by hand, so all three places must be renamed together.
     */
    @SerializedName(value = "border-style")
    private String border_style = "";
    @SerializedName(value = "border-color")
    private String border_color = "";
    @SerializedName(value = "border-width")
    private String border_width = "";

    public BaseItemDataModel() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base class has
     * consumed its own share of the Parcel. A new field must be added at the same position in both
     * methods, or every later field shifts and is read into the wrong slot.
     */
    protected BaseItemDataModel(Parcel in) {
        super(in);
        rotate = in.readString();
        show = in.readString();
        type = in.readString();
        height = in.readString();
        width = in.readString();
        key = in.readString();
        top = in.readString();
        left = in.readString();
        speed = in.readString();
        h = in.readString();
        w = in.readString();
        delay = in.readString();
        borderradius = in.readString();
        border_style = in.readString();
        border_color = in.readString();
        border_width = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRotate() {
        return rotate;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getBorderradius() {
        return borderradius;
    }

    public void setBorderradius(String borderradius) {
        this.borderradius = borderradius;
    }

    public String getBorder_style() {
        return border_style;
    }

    public void setBorder_style(String border_style) {
        this.border_style = border_style;
    }

    public String getBorder_color() {
        return border_color;
    }

    public void setBorder_color(String border_color) {
        this.border_color = border_color;
    }

    public String getBorder_width() {
        return border_width;
    }

    public void setBorder_width(String border_width) {
        this.border_width = border_width;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Base fields go first to match super(in) at the top of the Parcel constructor.
        super.writeToParcel(parcel, i);
        parcel.writeString(rotate);
        parcel.writeString(show);
        parcel.writeString(type);
        parcel.writeString(height);
        parcel.writeString(width);
        parcel.writeString(key);
        parcel.writeString(top);
        parcel.writeString(left);
        parcel.writeString(speed);
        parcel.writeString(h);
        parcel.writeString(w);
        parcel.writeString(delay);
        parcel.writeString(borderradius);
        parcel.writeString(border_style);
        parcel.writeString(border_color);
        parcel.writeString(border_width);
    }

    /**
     * createFromParcel always builds a BaseItemDataModel, whatever subclass instance was
     * originally written to the Parcel.
     */
    public static final Parcelable.Creator<BaseItemDataModel> CREATOR = new Parcelable.Creator<BaseItemDataModel>() {

        @Override
        public BaseItemDataModel createFromParcel(Parcel in) {
            return new BaseItemDataModel(in);
        }

        @Override
        public BaseItemDataModel[] newArray(int size) {
            return new BaseItemDataModel[size];
        }


    };

    /**
     * Relies on BaseDataModel.clone for the new instance and returns null when that call does. The
     * fields assigned below are immutable Strings, so copy and original can share them.
     */
    @Override
    public BaseItemDataModel clone() {
        BaseItemDataModel baseItemDataModel =
                (BaseItemDataModel) super.clone();
        if (baseItemDataModel == null) {
            return null;
        } else {
            baseItemDataModel.rotate = rotate;
            baseItemDataModel.type = type;
            baseItemDataModel.height = height;
            baseItemDataModel.width = width;
            baseItemDataModel.key = key;
            baseItemDataModel.top = top;
            baseItemDataModel.left = left;
            baseItemDataModel.speed = speed;
            baseItemDataModel.h = h;
            baseItemDataModel.w = w;
            baseItemDataModel.delay = delay;
            baseItemDataModel.borderradius = borderradius;
            baseItemDataModel.border_style = border_style;
            baseItemDataModel.border_color = border_color;
            baseItemDataModel.border_width = border_width;
        }
        return baseItemDataModel;
    }

    /**
     * Wraps writeJson output in braces to form one complete JSON object. Example: with type
     * "text", key "a1" and every other field of this class empty, the part contributed here is
     * "type":"text","key":"a1" after whatever the base class wrote. An IOException is only
     * printed, and whatever text was written before it is returned.
     */
    public String toJsonString(){
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        try {
            jsonWriter.beginObject();
            writeJson(jsonWriter);
            jsonWriter.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringWriter.toString();
    }

    @Override
    public void writeJson(JsonWriter jsonWriter) throws IOException {
        super.writeJson(jsonWriter);
        // Each field is written only when non-empty, so a null or "" value leaves its key out
        // entirely rather than producing null or an empty string in the output.
        if (!TextUtils.isEmpty(rotate)){
            jsonWriter.name("rotate").value(rotate);
        }
        if (!TextUtils.isEmpty(show)){
            jsonWriter.name("show").value(show);
        }
        if (!TextUtils.isEmpty(type)){
            jsonWriter.name("type").value(type);
        }
        if (!TextUtils.isEmpty(height)){
            jsonWriter.name("height").value(height);
        }
        if (!TextUtils.isEmpty(width)){
            jsonWriter.name("width").value(width);
        }
        if (!TextUtils.isEmpty(key)){
            jsonWriter.name("key").value(key);
        }
        if (!TextUtils.isEmpty(top)){
            jsonWriter.name("top").value(top);
        }
        if (!TextUtils.isEmpty(left)){
            jsonWriter.name("left").value(left);
        }
        if (!TextUtils.isEmpty(speed)){
            jsonWriter.name("speed").value(speed);
        }
        if (!TextUtils.isEmpty(h)){
            jsonWriter.name("h").value(h);
        }
        if (!TextUtils.isEmpty(w)){
            jsonWriter.name("w").value(w);
        }
        if (!TextUtils.isEmpty(delay)){
            jsonWriter.name("delay").value(delay);
        }
        if (!TextUtils.isEmpty(borderradius)){
            jsonWriter.name("borderradius").value(borderradius);
        }
        if (!TextUtils.isEmpty(border_style)){
            // These hyphenated keys must stay identical to the SerializedName annotations and to
            // the keys readJson looks up.
            jsonWriter.name("border-style").value(border_style);
        }
        if (!TextUtils.isEmpty(border_color)){
            jsonWriter.name("border-color").value(border_color);
        }
        if (!TextUtils.isEmpty(border_width)){
            jsonWriter.name("border-width").value(border_width);
        }
    }

    @Override
    public void readJson(JSONObject jsonObject) {
        // optString yields "" for a missing key, so each call overwrites every field of this
        // class, even those absent from the object. Values from earlier reads or setters are not
        // kept.
        super.readJson(jsonObject);
        rotate = jsonObject.optString("rotate");
        show = jsonObject.optString("show");
        type = jsonObject.optString("type");
        height = jsonObject.optString("height");
        width = jsonObject.optString("width");
        key = jsonObject.optString("key");
        top = jsonObject.optString("top");
        left = jsonObject.optString("left");
        speed = jsonObject.optString("speed");
        h = jsonObject.optString("h");
        w = jsonObject.optString("w");
        delay = jsonObject.optString("delay");
        borderradius = jsonObject.optString("borderradius");
        border_style = jsonObject.optString("border-style");
        border_color = jsonObject.optString("border-color");
        border_width = jsonObject.optString("border-width");
    }

    /**
     * Uses the shared Gson from JsonUtil instead of readJson, so keys map by field name and
     * SerializedName annotation. Returns null when the text is malformed; the JsonSyntaxException
     * is printed, not rethrown.
     */
    public static <T extends BaseItemDataModel> T fromJson(String jsonString, Class<T> clazz){
        T dataModel = null ;
        try {
            dataModel = JsonUtil.getGson().fromJson(jsonString,clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return dataModel;

    }
}
