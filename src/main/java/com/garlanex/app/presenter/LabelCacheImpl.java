/*
 * Stores two label lists as Gson JSON in a private preferences file, the main list under
 * "function" and the secondary list under "industry". Each setter replaces the whole stored list
 * with a synchronous commit, and each getter parses it back with the shared list type.
 */
package com.garlanex.app.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.system.AppContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LabelCacheImpl implements LabelCache {

    private static final String LABEL_FILE       = "label_file";
    private static final String KEY_FUNCTION     = "function";
    private static final String KEY_INDUSTRY     = "industry";
    /**
     * Shared by save and load, so both sides treat the text as an ArrayList of LabelModel.
     */
    private Type				listType		 = new TypeToken<ArrayList<LabelModel>>() {
												}.getType();
    private Gson                gson             = new Gson();

    @Override
    public void setLabels(List<LabelModel> labels) {
        saveLabels(labels, KEY_FUNCTION);
    }

    @Override
    public void setSecondaryLabels(List<LabelModel> labels) {
        saveLabels(labels, KEY_INDUSTRY);
    }

    @Override
    public List<LabelModel> getLabels() {
        return loadLabels(KEY_FUNCTION);
    }

    @Override
    public List<LabelModel> getSecondaryLabels() {
        return loadLabels(KEY_INDUSTRY);
    }

    private void saveLabels(List<LabelModel> labels, String key) {
        String json = gson.toJson(labels, listType);
        Editor editor = getSharedPreferences().edit();
        editor.putString(key, json);
        editor.commit();
    }

    private List<LabelModel> loadLabels(String key) {
        String json = getSharedPreferences().getString(key, "");
        // A key never written reads as "" and yields null, not an empty list; a saved empty list
        // comes back empty, so callers can tell the two apart.
        if (json.length() == 0) {
            return null;
        }
        return gson.fromJson(json, listType);
    }

    private SharedPreferences getSharedPreferences() {
        return AppContext.getContext().getSharedPreferences(LABEL_FILE, Context.MODE_PRIVATE);
    }
}
