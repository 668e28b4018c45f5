package com.garlanex.app.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Conversions shared by JsonObject and JsonArray: parsing through org.json, wrapping nested
 * values and writing JSON text.
 */
final class JsonValues {

    private JsonValues() {
    }

    static Object parse(String json) throws JsonException {
        if (json == null) {
            throw new JsonException("json is null");
        }
        try {
            // nextValue reads a single value of any kind; the JsonObject and JsonArray
            // constructors reject anything that is not the container they expect.
            return fromOrgJson(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    /**
     * Turns org.json containers into JsonObject/JsonArray, all the way down.
     */
    static Object fromOrgJson(Object value) {
        if (value instanceof JSONObject) {
            JSONObject source = (JSONObject) value;
            JsonObject result = new JsonObject();
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.putValue(key, fromOrgJson(source.opt(key)));
            }
            return result;
        } else if (value instanceof JSONArray) {
            JSONArray source = (JSONArray) value;
            JsonArray result = new JsonArray();
            for (int i = 0; i < source.length(); i++) {
                result.addValue(fromOrgJson(source.opt(i)));
            }
            return result;
        }
        // Strings, numbers, booleans and JSONObject.NULL are kept as org.json produced them.
        return value;
    }

    /**
     * Maps and collections are stored as JsonObject/JsonArray, so nested values always come back
     * as the wrapper types. Non-finite numbers are refused, as JSON has no text for them.
     */
    static Object wrap(Object value) throws JsonException {
        // Values already in stored form return unchanged, so a JsonObject passed to put is shared,
        // not copied.
        if (value == null || value == JSONObject.NULL || value instanceof JsonObject || value instanceof JsonArray) {
            return value;
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return fromOrgJson(value);
        }
        if (value instanceof Map) {
            JsonObject result = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become text through String.valueOf, so a null key becomes "null", and two
                // keys with the same text keep the value iterated last.
                result.putValue(String.valueOf(entry.getKey()), wrap(entry.getValue()));
            }
            return result;
        }
        if (value instanceof Collection) {
            JsonArray result = new JsonArray();
            for (Object item : (Collection<?>) value) {
                result.addValue(wrap(item));
            }
            return result;
        }
        // Only Double and Float are checked; other Number types pass unchecked.
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new JsonException("Forbidden numeric value: " + value);
            }
        }
        return value;
    }

    static boolean isNull(Object value) {
        return value == null || value == JSONObject.NULL;
    }

    static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String) {
            try {
                // Double.valueOf accepts text such as "1e3" (1000.0) and " 12 " with surrounding
                // spaces; text it rejects gives null.
                return Double.valueOf((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof String) {
            String s = (String) value;
            // Only the words true and false, in any letter case, convert; "1" or "yes" give null.
            if ("true".equalsIgnoreCase(s)) {
                return Boolean.TRUE;
            } else if ("false".equalsIgnoreCase(s)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    static String toString(Object value) {
        return isNull(value) ? null : value.toString();
    }

    static void write(StringBuilder out, Object value) {
        if (isNull(value)) {
            out.append("null");
        } else if (value instanceof JsonObject) {
            ((JsonObject) value).writeTo(out);
        } else if (value instanceof JsonArray) {
            ((JsonArray) value).writeTo(out);
        } else if (value instanceof Number) {
            try {
                // If numberToString refuses the number, the text null is written so the output
                // stays valid JSON.
                out.append(JSONObject.numberToString((Number) value));
            } catch (JSONException e) {
                out.append("null");
            }
        } else if (value instanceof Boolean) {
            out.append(value);
        } else {
            // Every other value, strings included, is written as a quoted, escaped string of its
            // toString text.
            out.append(JSONObject.quote(value.toString()));
        }
    }

    /**
     * Plain Java values: JsonObject becomes a Map, JsonArray a List, JSON null becomes null.
     */
    static Object toJava(Object value) {
        if (value instanceof JsonObject) {
            return ((JsonObject) value).toMap();
        } else if (value instanceof JsonArray) {
            return ((JsonArray) value).toList();
        } else if (value == JSONObject.NULL) {
            // A parsed JSON null becomes Java null, so the maps and lists hold null for it.
            return null;
        }
        return value;
    }
}
