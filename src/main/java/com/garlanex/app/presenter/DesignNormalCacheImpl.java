/*
 * Turns a server response into DesignNormalModel objects and caches such lists per caller key.
 * parseDesignNormals needs code 200 and copies seven fields from each element of the data array.
 * The save and get methods store the Gson form under "design_list" plus the key, in the
 * "design_normal" file that DesignCacheImpl also uses.
 */
package com.garlanex.app.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.DesignNormalModel;
import com.garlanex.app.util.system.AppContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignNormalCacheImpl implements DesignNormalCache {
    private static final String PREFS_NAME = "design_normal";
    private static final String KEY_DESIGN_LIST = "design_list";
    private Gson gson = new Gson();
    private Type listType = new TypeToken<List<DesignNormalModel>>() {
    }.getType();

    @Override
    public List<DesignNormalModel> parseDesignNormals(String result) {
        // Stays null for a null input, a code other than 200 or any JSON error, so only a
        // successful parse returns a list.
        List<DesignNormalModel> list = null;

        if (result != null) {
            List<DesignNormalModel> parsed = new ArrayList<DesignNormalModel>();
            try {
                JSONObject json = new JSONObject(result);
                // optInt gives 0 when code is missing, so a reply without it counts as a failure.
                int code = json.optInt("code");
                if (code == 200) {


                    // getJSONArray throws when data is missing or not an array, so that case ends
                    // in the catch and returns null.
                    JSONArray array = json.getJSONArray("data");
                    if (array == null) {
                        return parsed;
                    }
                    Log.i("IDesignNormalModelImle", "array.length" + array.length());
                    // A non-object element makes getJSONObject throw, which drops every element
                    // parsed so far and returns null.
                    for (int i = 0; i < array.length(); i++) {
                        DesignNormalModel m = new DesignNormalModel();
                        // Missing fields become empty strings through optString; the server's
                        // title fills the name and first_image_url the first image.
                        m.setId(array.getJSONObject(i).optString("id"));
                        m.setName(array.getJSONObject(i).optString("title"));
                        m.setThumb(array.getJSONObject(i).optString("thumb"));
                        m.setFirstImage(array.getJSONObject(i).optString("first_image_url"));
                        m.setVersion(array.getJSONObject(i).optString("version"));
                        m.setPData(array.getJSONObject(i).optString("pdata"));
                        m.setJsonUrl(array.getJSONObject(i).optString("json_url"));
                        parsed.add(m);
                    }
                    Log.i("IDesignNormalModelImle", "list.size" + parsed.size());
                    list = parsed;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public List<DesignNormalModel> getDesignList(String key) {
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The preference key joins the prefix and the caller key, for example key "7" reads
        // "design_list7".
        String json = sharedPrefs.getString(KEY_DESIGN_LIST + key, "");

        if (json == null || "".equals(key)) {
            return null;
        } else {
            return gson.fromJson(json, listType);
        }
    }

    @Override
    public void saveDesignList(List<DesignNormalModel> list, String key) {
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor ed = sharedPrefs.edit();
        String json = gson.toJson(list, listType);
        // The commit happens only when encoding gives non-empty text, and it replaces whatever was
        // stored under the same joined key.
        if (json == null || "".equals(json)) {
            return;
        } else {
            ed.putString(KEY_DESIGN_LIST + key, json);
            ed.commit();
        }
    }


}
