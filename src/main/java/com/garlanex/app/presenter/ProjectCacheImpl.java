/*
 * Keeps the hot and new project lists as Gson JSON strings under two keys of the private "hot"
 * preferences file. Setters encode and commit synchronously, and getters decode the stored text,
 * returning null when the key is absent.
 */
package com.garlanex.app.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.ProjectModel;
import com.garlanex.app.util.system.AppContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProjectCacheImpl implements ProjectCache {
    private Gson gson;
    private static final String KEY_HOT = "hot";
    private static final String KEY_NEW = "new";
    /**
     * One static type token serves both lists, since both hold ProjectModel and Gson needs the
     * generic element type.
     */
    private static final Type projectListType = new TypeToken<ArrayList<ProjectModel>>() {
    }.getType();
    private static final String PREFS_NAME = "hot";

    public ProjectCacheImpl() {
        gson = new Gson();
    }

    @Override
    public List<ProjectModel> getHotProjects() {
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = sharedPrefs.getString(KEY_HOT, "");
        // The default empty string has length 0, so an absent key returns null; getNewProjects
        // reaches the same result with an explicit equals check.
        if (json.length() > 0) {
            return gson.fromJson(json, projectListType);
        }
        return null;
    }

    @Override
    public void setHotProjects(List<ProjectModel> projects) {
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Encoding runs before the editor is opened, and the new string replaces any previous hot
        // list.
        String json = gson.toJson(projects, projectListType);
        Editor ed = sharedPrefs.edit();
        ed.putString(KEY_HOT, json);
        ed.commit();
    }

    @Override
    public List<ProjectModel> getNewProjects() {
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = sharedPrefs.getString(KEY_NEW, "");
        if (json == null || "".equals(json)) {
            return null;
        } else {
            return gson.fromJson(json, projectListType);
        }
    }

    @Override
    public void setNewProjects(List<ProjectModel> projects) {
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = gson.toJson(projects, projectListType);
        Editor ed = sharedPrefs.edit();
        ed.putString(KEY_NEW, json);
        ed.commit();
    }
}
