/*
 * Gson setup and JSON-unwrapping helpers. createGson builds a fresh Gson that routes boxed and
 * primitive int, float, long and double through the lenient adapters. getGson and getInstance hand
 * out one lazily created plain Gson without those adapters, and that plain instance is what the
 * list parsers use. getSerializableFields walks a class hierarchy once per class and keeps the
 * result in a static cache.
 */
package com.garlanex.app.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.garlanex.app.util.text.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonUtils {

    // Gson 对象
    private static Gson gsonInstance;

    // 创建  Gson 对象
    public static Gson createGson() {
        // Each adapter is registered for both the wrapper class and its primitive TYPE, so Integer
        // and int fields alike turn "" or "null" into 0; every call returns a new Gson instance.
        return new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerAdapter())
                .registerTypeAdapter(Float.class, new FloatAdapter())
                .registerTypeAdapter(Float.TYPE, new FloatAdapter())
                .registerTypeAdapter(Long.class, new LongAdapter())
                .registerTypeAdapter(Long.TYPE, new LongAdapter())
                .registerTypeAdapter(Double.class, new DoubleAdapter())
                .registerTypeAdapter(Double.TYPE, new DoubleAdapter())
                .create();
    }

    /**
     * The shared instance is a default Gson, so callers of getGson get none of the empty-to-zero
     * conversions that createGson adds.
     */
    public static Gson getGson() {
        if (gsonInstance == null) {
            gsonInstance = new Gson();
        }
        return gsonInstance;
    }

    public static Gson getInstance() {
        return getGson();
    }

    /**
     * Keyed by the class first passed in; the stored list also holds the fields of that class's
     * superclasses.
     */
    private static Map<Class, List<Field>> fieldCache = new HashMap<>();

    /**
     * 获取进行序列化支持的 fields
     *
     * @param clazz
     * @return
     */
    public static List<Field> getSerializableFields(Class clazz) {
        List<Field> fields = fieldCache.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            // The empty list is cached before it is filled, and the cached list object itself is
            // returned, so a caller that modifies it changes what every later call for that class
            // gets.
            fieldCache.put(clazz, fields);
        } else return fields;

        // Fields are collected subclass first: for B extends A, B's declared fields come before
        // A's, and the walk stops before Object.
        while (clazz != null && clazz != Object.class) {
            Field[] allFields = clazz.getDeclaredFields();
            for (Field field : allFields) {
                // setAccessible runs on every declared field, including static and transient ones
                // that are skipped just below.
                field.setAccessible(true);

                int modifier = field.getModifiers();

                if (Modifier.isStatic(modifier) || Modifier.isTransient(modifier)) {
                    continue;
                }

                Expose expose = field.getAnnotation(Expose.class);
                // A field without @Expose is included; only @Expose(serialize = false) excludes
                // one.
                if (expose == null || expose.serialize()) {
                    fields.add(field);
                }

            }
            clazz = clazz.getSuperclass();
        }
        return fields;
    }

    /**
     * 解析 数组
     *
     * @param jsonString
     * @param clazz
     * @return
     */
    public static <T> List<T> parseDataList(String jsonString, Class<T[]> clazz) {
        // Expects a root object such as {"data":[{...},{...}]}, which gives a two-element list;
        // empty input returns null, and a missing "data" makes data null, so toString throws
        // NullPointerException.
        if (StringUtil.isEmpty(jsonString)) return null;
        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(jsonString).getAsJsonObject();
        JsonArray data = root.getAsJsonArray("data");
        Gson gson = GsonUtils.getGson();
        T[] array = gson.fromJson(data.toString(), clazz);
        // Arrays.asList is fixed-size, so it is copied into an ArrayList so callers can add or
        // remove elements.
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * 获取数据列表
     *
     * @param jsonString
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> parseNestedDataList(String jsonString, Class<T[]> clazz) {
        // Expects {"data":{"dataList":[...]}}, and unlike parseDataList there is no empty-input
        // check before parsing.
        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(jsonString).getAsJsonObject();
        JsonArray data = root.getAsJsonObject("data").getAsJsonArray("dataList");
        Gson gson = GsonUtils.getGson();
        T[] array = gson.fromJson(data.toString(), clazz);
        return new ArrayList<>(Arrays.asList(array));
    }

    public static JsonObject parseData(String jsonString) {
        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(jsonString).getAsJsonObject();
        // Returns null when the root has no "data" member.
        return root.getAsJsonObject("data");
    }
}
