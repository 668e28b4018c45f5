/*
 * Extends the standard element with a shape, a shape colour, a colour-scheme map and an SVG
 * string. Only shape and shapecolor travel through a Parcel, after the superclass fields, so the
 * reading constructor and writeToParcel must keep that order. JSON carries all four values, and
 * clone copies them onto the superclass copy.
 */
package com.garlanex.app.model.createproject.pdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonWriter;

import com.garlanex.app.util.model.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shape图片
 */
public class ShapeViewDataModel extends StandardElementDataModel implements Parcelable {

    private String shape;//选择的shape
    private String shapecolor;//选择的shape颜色
    /**
     * readJson always replaces this with a new map, which is empty when the JSON has no
     * colorScheme object.
     */
    private Map<String, String> colorScheme;

    private String svgDom;


    public ShapeViewDataModel() {
    }

    protected ShapeViewDataModel(Parcel in) {
        super(in);
        shape = in.readString();
        shapecolor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(shape);
        dest.writeString(shapecolor);
    }

    @Override
    public ShapeViewDataModel clone() {
        ShapeViewDataModel model = (ShapeViewDataModel) super.clone();
        model.shape = shape;
        model.shapecolor = shapecolor;
        // The map is shared, not copied: a put on the clone's colorScheme shows up in the
        // original.
        model.colorScheme = colorScheme;
        model.svgDom = svgDom;
        return model;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getShapecolor() {
        return shapecolor;
    }

    public void setShapecolor(String shapecolor) {
        this.shapecolor = shapecolor;
    }

    public Map<String, String> getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(Map<String, String> colorScheme) {
        this.colorScheme = colorScheme;
    }

    public void setSvgDom(String svgDom) {
        this.svgDom = svgDom;
    }

    public String getSvgDom() {
        return svgDom;
    }

    public static final Parcelable.Creator<ShapeViewDataModel> CREATOR = new Parcelable.Creator<ShapeViewDataModel>() {
        @Override
        public ShapeViewDataModel createFromParcel(Parcel source) {
            return new ShapeViewDataModel(source);
        }

        @Override
        public ShapeViewDataModel[] newArray(int size) {
            return new ShapeViewDataModel[size];
        }
    };

    @Override
    public void writeJson(JsonWriter jsonWriter) throws IOException {
        super.writeJson(jsonWriter);
        // shape is written even when null, which JsonWriter emits as a JSON null.
        jsonWriter.name("shape").value(shape);

        // An empty map is left out, so reading an object without colorScheme and writing it again
        // keeps the key absent.
        if (colorScheme != null && colorScheme.size() > 0) {
            jsonWriter.name("colorScheme");
            JsonUtil.writeStringMap(jsonWriter, colorScheme);
        }
        if (!TextUtils.isEmpty(shapecolor)) {
            jsonWriter.name("shapecolor").value(shapecolor);
        }
        // Only null is skipped; readJson turns a missing svgDom into "", so the next write emits
        // "svgDom": "".
        if (svgDom != null) {
            jsonWriter.name("svgDom").value(svgDom);
        }
    }

    @Override
    public void readJson(JSONObject json) {
        super.readJson(json);
        shape = json.optString("shape");
        svgDom = json.optString("svgDom");
        shapecolor = json.optString("shapecolor");
        colorScheme = new HashMap<>();
        JSONObject colorSchemeJson = json.optJSONObject("colorScheme");
        if (colorSchemeJson != null) {
            Iterator<String> keys = colorSchemeJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is read as a string, so a number 5 is stored as "5".
                String value = colorSchemeJson.optString(key);
                colorScheme.put(key, value);
            }
        }
    }
}
