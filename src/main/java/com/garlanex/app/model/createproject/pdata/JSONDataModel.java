/*
 * Base for JSON-backed models. readJson keeps the incoming JSONObject, and toJSONObject writes the
 * model's serializable fields back into that same object, turning nested models, maps and
 * collections into JSON values. Subclasses extend readJson and writeJson; the base writeJson
 * writes nothing.
 */
package com.garlanex.app.model.createproject.pdata;

import android.util.JsonWriter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.model.JsonUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 通用数据model<br/>
 * 调用toJSONObject()，可以自动将model中的字段转换为JSONObject对象，<br/>
 * 注意JsonWriter方式输出的字段，不会被转换
 */
public class JSONDataModel implements JsonData, Cloneable {

    /**
     * 把由readJson()传进来的JSONObject对象保存下来，供后面使用
     */
    @Expose(serialize = false, deserialize = false)
    private transient JSONObject mOriginData;

    public JSONDataModel() {
    }

    public JSONObject getOriginData() {
        return mOriginData;
    }

    public void readJson(JSONObject json) {
        mOriginData = json;
    }

    public void writeJson(JsonWriter jsonWriter) throws IOException {

    }

    /**
     * The result is the stored object itself, not a copy: after readJson this changes the caller's
     * JSONObject, and repeat calls return the same instance.
     */
    public JSONObject toJSONObject() {
        if (mOriginData == null) {
            mOriginData = new JSONObject();
        }
        for (Field field : GsonUtils.getSerializableFields(getClass())) {
            Object value;
            try {
                value = field.get(this);
                if (value instanceof JSONDataModel) {
                    value = ((JSONDataModel) value).toJSONObject();
                } else if (value instanceof Map) {
                    value = JsonUtil.mapToJSONObject((Map) value, null);
                } else if (value instanceof Collection) {
                    // The collection is copied into an ArrayList before conversion.
                    value = JsonUtil.toJSONArray(new ArrayList((Collection) value));
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
                continue;
            }
            // Primitive fields are always written; null reference fields are skipped, so a key
            // already in the stored object keeps its earlier value.
            if (field.getType().isPrimitive() || value != null) {
                SerializedName annotation = field.getAnnotation(SerializedName.class);
                String name = field.getName();
                // A @SerializedName value replaces the field name as the key.
                if (annotation != null) {
                    name = annotation.value();
                }
                try {
                    mOriginData.putOpt(name, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                continue;
            }
        }
        return mOriginData;
    }

    @Override
    protected JSONDataModel clone() {
        JSONDataModel clone = null;
        try {
            clone = (JSONDataModel) super.clone();
            // The copy shares the same JSONObject, so toJSONObject on either one writes into the
            // data the other returns too.
            clone.mOriginData = mOriginData;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
}
