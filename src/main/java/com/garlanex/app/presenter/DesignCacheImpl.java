/*
 * Caches common categories and designs as Gson JSON strings under two keys of the private
 * "design_normal" preferences file, the same file DesignNormalCacheImpl writes with its own keys.
 * Each setter encodes and commits synchronously, and each getter reads the string and decodes it,
 * returning null when nothing is stored. getCommonCategories delegates to readCommonCategories,
 * which also serves callers that want the concrete ArrayList.
 */
package com.garlanex.app.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.CommonCategoryModel;
import com.garlanex.app.model.homepage.DesignModel;
import com.garlanex.app.util.system.AppContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DesignCacheImpl implements DesignCache {
    private static final String PREFS_NAME = "design_normal";
    private Gson gson;
    private static final String KEY_COMMON = "common";
    private static final String KEY_DESIGN = "design";
    /**
     * Static type tokens keep the generic element types for Gson; they never change, so every
     * instance shares them.
     */
    private static final Type commonCategoryType = new TypeToken<ArrayList<CommonCategoryModel>>() {
    }.getType();
    private static final Type designType = new TypeToken<ArrayList<DesignModel>>() {
    }.getType();


    public DesignCacheImpl() {
        gson = new Gson();
    }

    @Override
    public List<CommonCategoryModel> getCommonCategories() {
        return readCommonCategories();
    }

    @Override
    public void setCommonCategories(List<CommonCategoryModel> designMoudles) {
        String json = gson.toJson(designMoudles, commonCategoryType);
        // The full JSON payload is logged on every save and read, so large lists produce equally
        // large log lines.
        Log.i("IDesignModelImle", "save json" + json);
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor ed = sharedPrefs.edit();
        ed.putString(KEY_COMMON, json);
        ed.commit();
    }

    public ArrayList<CommonCategoryModel> readCommonCategories() {
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gsonStr = sharedPrefs.getString(KEY_COMMON, "");
        ArrayList<CommonCategoryModel> ms = null;
        Log.i("IDesignModelImle", "get json" + gsonStr);
        // An absent key returns the default empty string, which gives null rather than an empty
        // list.
        if (gsonStr == null || "".equals(gsonStr)) {
            ms = null;
        } else {
            ms = gson.fromJson(gsonStr, commonCategoryType);
        }
        return ms;
    }

    @Override
    public List<DesignModel> getDesigns() {

        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gsonStr = sharedPrefs.getString(KEY_DESIGN, "");
        Log.i("IDesignModelImle", "get json" + gsonStr);
        if (gsonStr == null || "".equals(gsonStr)) {
            return null;
        } else {
            // Gson builds an ArrayList here because designType names ArrayList<DesignModel>.
            return gson.fromJson(gsonStr, designType);
        }
    }

    @Override
    public void setDesigns(List<DesignModel> designs) {
        String json = gson.toJson(designs, designType);

        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor ed = sharedPrefs.edit();
        Log.i("IDesignModelImle", "save json" + json);
        ed.putString(KEY_DESIGN, json);
        ed.commit();
    }
}
