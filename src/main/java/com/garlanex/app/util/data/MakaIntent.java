/*
 * Carries one Parcelable through SharedPreferences as JSON instead of through the Intent's extras.
 * putExtra and putSerialized store the value's Gson JSON and its class name in the preferences
 * file named by storageKey, and getParcelableExtra rebuilds an object from them. Keys and names
 * are ignored, so each store replaces the previous one.
 */
package com.garlanex.app.util.data;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

public class MakaIntent extends Intent {

    private String storageKey = "MakaIntent";

    /**
     * Set only by the two-argument constructor; storing and reading both build a PreferenceStore
     * from it.
     */
    Context context;

    @NonNull @Override
    public Intent putExtra(String key, Parcelable value) {
        return putSerialized(key, value);
    }

    public MakaIntent() {
        super();
    }

    public MakaIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
        context = packageContext;
    }

    /**
     * 将对象转为json存入SharedPreferences，key被忽略
     */
    @NonNull
    public MakaIntent putSerialized(String key, Parcelable value) {
        Gson gson = new Gson();
        String json = gson.toJson(value);
        SerializedExtra extra = new SerializedExtra();
        extra.json = json;
        // The runtime class name is kept so reading can rebuild the same concrete type.
        extra.className = value.getClass().getName();

        PreferenceStore store = new PreferenceStore(context);
        store.write(extra, storageKey, Context.MODE_PRIVATE);

        return this;
    }

    @Override
    public<T extends Parcelable> T getParcelableExtra(String name) {
        PreferenceStore store = new PreferenceStore(context);
        Parcelable parcelable = null;
        try {
            SerializedExtra extra = (SerializedExtra) store.read(SerializedExtra.class, storageKey);
            Gson gson = new Gson();
            parcelable = (Parcelable) gson.fromJson(extra.json, Class.forName(extra.className));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Any of the three caught exceptions leaves the result null.
        return (T) parcelable;
    }

    /**
     * Its fields json and className become the preference keys through PreferenceStore's
     * reflection.
     */
    class SerializedExtra {
        private String json;
        private String className;

        public String getJson() {
            return json;
        }

        public void setJson(String json) {
            this.json = json;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

    }
}
