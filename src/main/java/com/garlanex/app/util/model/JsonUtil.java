/*
 * Converts between Gson trees, Android JsonWriter output and org.json objects. writeJson picks a
 * branch by element kind and recurses through writeJsonObject and writeJsonArray, so a whole Gson
 * tree is streamed to the writer in one pass. mapToJSONObject and toJSONObject call each other to
 * turn nested maps and JSONDataModel values into JSONObjects, and toJSONArray does the same for
 * collections. getGson exposes one shared Gson instance.
 */
package com.garlanex.app.util.model;

import android.util.JsonWriter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.pdata.JSONDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static void writeJson(JsonWriter writer, JsonElement element) throws IOException {
        if (element.isJsonObject()) {
            writeJsonObject(writer, element.getAsJsonObject());
        } else if (element.isJsonArray()) {
            writeJsonArray(writer, element.getAsJsonArray());
        } else if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            // Primitives are tested as boolean, then number, then string, and each is written with
            // the matching JsonWriter overload.
            if (primitive.isBoolean()) {
                writer.value(primitive.getAsBoolean());
            } else if (primitive.isNumber()) {
                writer.value(primitive.getAsNumber());
            } else if (primitive.isString()) {
                writer.value(primitive.getAsString());
            } else {
                throw new IOException("Unknown type:" + primitive);
            }
        } else if (element.isJsonNull()) {
            writer.nullValue();
        }
    }

    /**
     * Writes a flat object of string values in the map's iteration order.
     */
    public static void writeStringMap(JsonWriter writer, Map<String, String> data) throws IOException {
        writer.beginObject();
        for (Map.Entry<String, String> kv : data.entrySet()) {
            writer.name(kv.getKey()).value(kv.getValue());
        }
        writer.endObject();
    }

    public static void writeJsonObject(JsonWriter writer, JsonObject data) throws IOException {

        writer.beginObject();
        for (Map.Entry<String, JsonElement> kv : data.entrySet()) {
            // JsonWriter requires a name before each value inside an object, so the key is written
            // first and the value follows, recursively.
            writer.name(kv.getKey());
            writeJson(writer, kv.getValue());
        }
        writer.endObject();
    }

    public static <T extends BaseItemDataModel> void writeJsonArray(JsonWriter writer, JsonArray data) throws IOException {
        writer.beginArray();
        int length = data.size();
        // Elements are written in index order, each going through writeJson.
        for (int i = 0; i < length; i++) {
            writeJson(writer, data.get(i));
        }

        writer.endArray();
    }

    /**
     * Fills the given result, or a new object when it is null. Keys are converted with
     * String.valueOf and values go through toJSONObject. putOpt ignores a null value, so an entry
     * that is neither a map nor a JSONDataModel is left out, and a JSONException only skips that
     * entry.
     */
    public static JSONObject mapToJSONObject(Map<String, ?> map, JSONObject result) {
        if (result == null) {
            result = new JSONObject();
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            try {
                result.putOpt(String.valueOf(entry.getKey()), toJSONObject(entry.getValue()));
            } catch (JSONException e) {
            }
        }
        return result;
    }


    /**
     * Returns null for any other type, including strings, numbers and collections.
     */
    public static JSONObject toJSONObject(Object obj) {
        JSONObject result = null;
        if (obj instanceof JSONDataModel) {
            result = ((JSONDataModel) obj).toJSONObject();
        } else if (obj instanceof Map) {
            result = mapToJSONObject((Map<String, ?>) obj, null);
        }
        return result;
    }

    /**
     * One Gson instance, created when the class loads and shared by every caller of getGson.
     */
    private static Gson sGson = new Gson();

    public static Gson getGson() {
        return sGson;
    }


    public static JSONArray toJSONArray(Collection<?> objList) {
        JSONArray result = new JSONArray();
        for (Object obj : objList) {
            // A nested collection is copied into an ArrayList and becomes a nested JSONArray. Any
            // other element goes through toJSONObject, which gives null unless it is a map or a
            // JSONDataModel.
            if (obj instanceof Collection) {
                result.put(toJSONArray(new ArrayList<Object>((Collection<?>) obj)));
            } else {
                result.put(toJSONObject(obj));
            }
        }
        return result;
    }
}
