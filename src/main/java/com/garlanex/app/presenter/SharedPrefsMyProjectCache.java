/*
 * Caches project lists per user in a private preferences file and fills single models from server
 * replies. saveProjects writes a list as JSON under the prefix plus the session uid, getProjects
 * reads one back under the prefix plus a given uid, and both do nothing without a logged-in
 * session. clearProjects wipes every user's list at once and is called from logout. The static
 * toJson and fromJson helpers convert one model with the shared Gson instance.
 */
package com.garlanex.app.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.system.AppContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

/**
 * 我的作品缓存
 */
public class SharedPrefsMyProjectCache implements MyProjectCache {
    // 缓存文件、key
    private static final String PREFS_NAME = "my_project";
    // 这个常量字段取名为key前缀可能不够合适，但我实在想不出更贴切的命名了=_=
    private static final String         KEY_PREFIX  = PREFS_NAME;
    private static final Type           listType    = new TypeToken<ArrayList<MyProjectModel>>() {
                                                    }.getType();
    private static       Gson           gson        = new Gson();

    @Override
    public boolean saveProject(String body, MyProjectModel model) {
        boolean isSuccess = false;
        if (body == null) {
            return isSuccess;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            int code = jsonObject.optInt("code");
            if(200 == code){
                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                if (dataJsonObject != null) {
                    JSONObject pdataJsonObject = dataJsonObject.optJSONObject("pdata");
                    if (pdataJsonObject != null) {
                        String pdata = pdataJsonObject.toString();
                        if (pdata != null && !"".equals(pdata)) {
                            model.setPdata(pdata);
                            //缓存其中的音乐
                            JSONObject musicJson = pdataJsonObject.optJSONObject("music");
                            // musicJson is set only when pdata holds a music object; otherwise it
                            // is left untouched.
                            if (musicJson != null) {
                                String music = musicJson.toString();
                                model.setMusicJson(music);
                            }
                            isSuccess = true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public void saveProjects(List<MyProjectModel> myProjectModels) {
        Context context = AppContext.getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context
                .MODE_PRIVATE);
        try {
            if (UserSession.isLoggedIn()) {
                String content = gson.toJson(myProjectModels, listType);
                Editor editor = prefs.edit();
                // 当前登陆用户
                final UserSession userSession = UserSession.getInstance();
                String uid = userSession.getUid();
                // For uid "42" the list goes under "my_project42", replacing any earlier list for
                // that user.
                String key = KEY_PREFIX + uid;
                editor.putString(key, content);
                editor.commit();
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }

    }

    @Override
    public List<MyProjectModel> getProjects(String uid) {
        Context context = AppContext.getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context
                .MODE_PRIVATE);
        List<MyProjectModel> result = null;
        // Needs a session even though the uid comes from the caller; returns null when logged out
        // or when nothing is stored for that uid.
        if (UserSession.isLoggedIn()) {
            // The key is the prefix, then the given uid.
            String key = KEY_PREFIX + uid;
            String value = prefs.getString(key, "");
            if (!"".equals(value)) {
                result = gson.fromJson(value, listType);
            }
        }
        return result;
    }

    @Override
    public void clearProjects() {
        Context context = AppContext.getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context
                .MODE_PRIVATE);
        Editor editor = prefs.edit();
        // Removes every key in the file, so all users' lists go, not just the current one.
        editor.clear();
        editor.commit();
    }

    public static String toJson(MyProjectModel model) {
        return gson.toJson(model, MyProjectModel.class);
    }

    @Nullable
    public static MyProjectModel fromJson(String s) {
        // Returns null instead of throwing when the text is not valid JSON for the model.
        MyProjectModel model = null;
        try {
            model = gson.fromJson(s, MyProjectModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return model;
    }
}
