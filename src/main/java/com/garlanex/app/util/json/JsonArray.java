/*
 * Keeps a JSON array as a list of values already wrapped by JsonValues. Elements are read with opt
 * and get, written with put, add and set, and serialized by writeTo, which JsonValues.write also
 * calls for nested arrays.
 */
package com.garlanex.app.util.json;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 数组，接口仿照 org.json；嵌套的对象和数组以 JsonObject / JsonArray 返回
 */
public class JsonArray {

    /**
     * A Java null here comes from put(null) or from padding in set, while a parsed JSON null is
     * kept as JSONObject.NULL.
     */
    private final List<Object> values = new ArrayList<>();

    public JsonArray() {
    }

    public JsonArray(String json) throws JsonException {
        Object value = JsonValues.parse(json);
        if (!(value instanceof JsonArray)) {
            throw new JsonException("Not a JSON array: " + json);
        }
        // Parses into a temporary array and copies its elements; text that parses as an object or
        // a bare value is refused above.
        values.addAll(((JsonArray) value).values);
    }

    void addValue(Object value) {
        values.add(value);
    }

    public int length() {
        return values.size();
    }

    public int size() {
        return length();
    }

    public Object opt(int index) {
        return index < 0 || index >= values.size() ? null : values.get(index);
    }

    public Object get(int index) throws JsonException {
        Object value = opt(index);
        // Both an out-of-range index and a stored Java null end here, so a padded slot throws the
        // same error.
        if (value == null) {
            throw new JsonException("Index " + index + " out of range [0.." + values.size() + ")");
        }
        return value;
    }

    public JsonArray put(Object value) throws JsonException {
        values.add(JsonValues.wrap(value));
        return this;
    }

    /**
     * Appends the value; a non-finite number is refused with IllegalArgumentException.
     */
    public JsonArray add(Object value) {
        // put only throws for a NaN or infinite Double or Float, so this turns that case into an
        // unchecked exception.
        try {
            return put(value);
        } catch (JsonException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Sets the value at the index, padding with nulls when the index is past the end.
     */
    public JsonArray set(int index, Object value) throws JsonException {
        if (index < 0) {
            throw new JsonException("Index " + index + " out of range");
        }
        Object wrapped = JsonValues.wrap(value);
        // Example: with 2 elements and index 4, slots 2, 3 and 4 are added as null, then slot 4 is
        // overwritten, leaving length 5.
        while (values.size() <= index) {
            values.add(null);
        }
        values.set(index, wrapped);
        return this;
    }

    public String getString(int index) throws JsonException {
        return JsonValues.toString(get(index));
    }

    public Object remove(int index) {
        return index < 0 || index >= values.size() ? null : values.remove(index);
    }

    public JsonObject optJsonObject(int index) {
        Object value = opt(index);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public JsonObject optObject(int index) {
        return optJsonObject(index);
    }

    public JsonObject getJsonObject(int index) throws JsonException {
        Object value = get(index);
        if (!(value instanceof JsonObject)) {
            throw new JsonException("Value at " + index + " is not a JSON object");
        }
        return (JsonObject) value;
    }

    /**
     * A copy as plain Java values: nested objects become maps, arrays become lists.
     */
    public List<Object> toList() {
        List<Object> result = new ArrayList<>(values.size());
        for (Object value : values) {
            result.add(JsonValues.toJava(value));
        }
        return result;
    }

    void writeTo(StringBuilder out) {
        out.append('[');
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                out.append(',');
            }
            JsonValues.write(out, values.get(i));
        }
        out.append(']');
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        writeTo(out);
        return out.toString();
    }
}
