package com.garlanex.app.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 按字段读取 JSON 文本；文本是数组时用 hasNext()/next() 逐个前进，读取和 toString() 作用于当前元素
 */
public class JsonFieldReader {

    private Object root;
    private Object current;
    private int index = -1;

    /**
     * Text that is not JSON reads as empty: every field is "" and toString() gives "".
     */
    public JsonFieldReader(String json) {
        if (json != null) {
            try {
                root = new JSONTokener(json).nextValue();
                if (root instanceof String && !json.trim().startsWith("\"")) {
                    root = null;
                }
            } catch (JSONException e) {
                root = null;
            }
        }
        current = root;
    }

    /**
     * One object made of keys[i] = values[i].
     */
    public JsonFieldReader(String[] keys, String[] values) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            try {
                object.put(keys[i], values[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        root = object;
        current = object;
    }

    /**
     * Moves to the next element of an array and returns true, or false at the end (or when the
     * text is not an array).
     */
    public boolean hasNext() {
        if (root instanceof JSONArray && index + 1 < ((JSONArray) root).length()) {
            index++;
            current = ((JSONArray) root).opt(index);
            return true;
        }
        return false;
    }

    public boolean next() {
        return hasNext();
    }

    /**
     * The field of the current object as text (nested objects and arrays as their JSON), or ""
     * when it is missing or null.
     */
    public String getString(String key) {
        if (current instanceof JSONObject) {
            Object value = ((JSONObject) current).opt(key);
            if (value != null && value != JSONObject.NULL) {
                return value.toString();
            }
        }
        return "";
    }

    public String getField(String key) {
        return getString(key);
    }

    public int getInt(String key) {
        return current instanceof JSONObject ? ((JSONObject) current).optInt(key) : 0;
    }

    @Override
    public String toString() {
        return current == null || current == JSONObject.NULL ? "" : current.toString();
    }
}
