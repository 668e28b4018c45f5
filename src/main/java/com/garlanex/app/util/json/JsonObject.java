/*
 * Keeps a JSON object as an insertion-ordered map of values wrapped by JsonValues. The opt methods
 * give a fallback or null on a missing or mismatched value, the get methods throw JsonException,
 * and writeTo serializes the keys in stored order.
 */
package com.garlanex.app.util.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON 对象，接口仿照 org.json；嵌套的对象和数组以 JsonObject / JsonArray 返回
 */
public class JsonObject {

    /**
     * LinkedHashMap keeps keys in insertion order, so keys(), toMap() and the written text follow
     * the order of put calls, or for parsed text the order org.json's keys() gave.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public JsonObject() {
    }

    public JsonObject(String json) throws JsonException {
        Object value = JsonValues.parse(json);
        if (!(value instanceof JsonObject)) {
            throw new JsonException("Not a JSON object: " + json);
        }
        values.putAll(((JsonObject) value).values);
    }

    void putValue(String key, Object value) {
        values.put(key, value);
    }

    public int length() {
        return values.size();
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public Iterator<String> keys() {
        return values.keySet().iterator();
    }

    public Object opt(String key) {
        // A null key reads as missing.
        return key == null ? null : values.get(key);
    }

    public Object get(String key) throws JsonException {
        Object value = opt(key);
        // A parsed JSON null is JSONObject.NULL, not Java null, so get returns it; only a missing
        // key throws.
        if (value == null) {
            throw new JsonException("No value for " + key);
        }
        return value;
    }

    public Object remove(String key) {
        return values.remove(key);
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public JsonObject put(String key, Object value) throws JsonException {
        if (key == null) {
            throw new JsonException("Null key");
        }
        // Removing instead of storing null makes has() turn false and get throw for that key
        // afterwards.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, JsonValues.wrap(value));
        }
        return this;
    }

    public JsonObject set(String key, Object value) throws JsonException {
        return put(key, value);
    }

    /**
     * Like put, but does nothing when the key or the value is null.
     */
    public JsonObject putOpt(String key, Object value) throws JsonException {
        if (key == null || value == null) {
            return this;
        }
        return put(key, value);
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String fallback) {
        Object value = opt(key);
        // Both a missing key and JSON null give the fallback; any other value, a number or nested
        // object included, gives its toString text.
        return JsonValues.isNull(value) ? fallback : value.toString();
    }

    public String getString(String key) throws JsonException {
        return JsonValues.toString(get(key));
    }

    /**
     * The value as text, or null when it is missing or JSON null.
     */
    public String stringOrNull(String key) {
        return JsonValues.toString(opt(key));
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int fallback) {
        Double d = JsonValues.toDouble(opt(key));
        // Strings that parse as numbers count too, and intValue truncates: "3.9" gives 3, "abc"
        // gives the fallback.
        return d != null ? d.intValue() : fallback;
    }

    public int getInt(String key) throws JsonException {
        Double d = JsonValues.toDouble(get(key));
        if (d == null) {
            throw new JsonException("Value at " + key + " is not an int");
        }
        // Same conversion as optInt; a value past the int range is clamped by intValue, e.g. 3e10
        // gives Integer.MAX_VALUE.
        return d.intValue();
    }

    public double getDouble(String key) throws JsonException {
        Double d = JsonValues.toDouble(get(key));
        if (d == null) {
            throw new JsonException("Value at " + key + " is not a number");
        }
        return d;
    }

    public double optDouble(String key, double fallback) {
        Double d = JsonValues.toDouble(opt(key));
        return d != null ? d : fallback;
    }

    public JsonObject optJsonObject(String key) {
        Object value = opt(key);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public JsonObject optObject(String key) {
        return optJsonObject(key);
    }

    public JsonArray optJsonArray(String key) {
        Object value = opt(key);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    public JsonArray optArray(String key) {
        return optJsonArray(key);
    }

    public JsonArray getJsonArray(String key) throws JsonException {
        Object value = get(key);
        if (!(value instanceof JsonArray)) {
            throw new JsonException("Value at " + key + " is not a JSON array");
        }
        return (JsonArray) value;
    }

    /**
     * A copy as plain Java values: nested objects become maps, arrays become lists.
     */
    public Map<String, Object> toMap() {
        // Nested values go through JsonValues.toJava, so the returned map and its nested maps and
        // lists are new containers, not views of this object.
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            result.put(entry.getKey(), JsonValues.toJava(entry.getValue()));
        }
        return result;
    }

    void writeTo(StringBuilder out) {
        out.append('{');
        boolean first = true;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (!first) {
                out.append(',');
            }
            first = false;
            // Keys are escaped and quoted by org.json; values go through JsonValues.write, which
            // recurses into nested objects and arrays.
            out.append(org.json.JSONObject.quote(entry.getKey())).append(':');
            JsonValues.write(out, entry.getValue());
        }
        out.append('}');
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        writeTo(out);
        return out.toString();
    }
}
