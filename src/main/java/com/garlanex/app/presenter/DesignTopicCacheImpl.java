/*
 * Parses two kinds of topic responses into DesignNormalModel lists and caches topic and design
 * lists by key in the private "design_topic" preferences file. parseTopicPData splits one design's
 * pdata.json array into one model per element, paired by index with the imgUrls array of data.
 * parseTopicDesigns reads the designs in data.dataList. The save and get methods store Gson JSON
 * under "topic" or "topic_pdata" followed by the caller key. They catch encoding and decoding
 * exceptions, print the trace, and then return null or skip the write.
 */
package com.garlanex.app.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.DesignNormalModel;
import com.garlanex.app.model.homepage.DesignTopicModel;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.toast.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignTopicCacheImpl implements DesignTopicCache {
    private static final String PREFS_NAME = "design_topic";
    private static final String KEY_TOPIC = "topic";
    private static final String KEY_TOPIC_PDATA = "topic_pdata";
    private Type topicListType = new TypeToken<List<DesignTopicModel>>() {
    }.getType();
    private Type pdataListType = new TypeToken<List<DesignNormalModel>>() {
    }.getType();
    private Gson gson = new Gson();

    @Override
    public List<DesignNormalModel> parseTopicPData(String result) {

        // Returns null on a non-200 code, a missing pdata object or any JSON error; otherwise it
        // returns a list, which may be empty.
        List<DesignNormalModel> list = new ArrayList<DesignNormalModel>();
        JSONObject json;
        try {
            json = new JSONObject(result);
            int code = json.optInt("code");
            if (code != 200) {
                // The server's message field is shown to the user as a toast before returning;
                // optString gives an empty string when it is absent.
                ToastUtil.showToast(json.optString("message"));
                return null;
            }

            // A missing or non-object data field makes getJSONObject throw, ending in the catch
            // and a null result.
            JSONObject data = json.getJSONObject("data");
            if (data == null) {
                return null;
            }

            if (data.optJSONObject("pdata") != null) {
                JSONObject pdataObj = data.optJSONObject("pdata");
                // version is read from the data object, not from pdata, and is copied into every
                // model built below.
                String version = data.optString("version");
                JSONArray json0 = pdataObj.optJSONArray("json");
                JSONArray imgUrls = data.optJSONArray("imgUrls");

                // json and imgUrls are walked with the same index, so imgUrls needs at least as
                // many entries as json; a shorter imgUrls makes getString throw and the whole call
                // returns null.
                for (int i = 0; i < json0.length(); i++) {
                    DesignNormalModel m = new DesignNormalModel();
                    m.setVersion(version);
                    // Each element is wrapped in an object with a single json key, so an element
                    // {...} becomes {"json":{...}}; an element that is not an object prints as
                    // null.
                    m.setPData("{\"json\":" + json0.optJSONObject(i) + "}");
                    m.setFirstImage(imgUrls.getString(i));
                    list.add(m);
                }
                return list;
            } else {
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DesignNormalModel> parseTopicDesigns(String result) {
        List<DesignNormalModel> list = null;

        if (result != null) {
            List<DesignNormalModel> parsed = new ArrayList<DesignNormalModel>();
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                if (code == 200) {


                    JSONObject data = json.getJSONObject("data");
                    // An empty dataList also returns null, so callers see null both for failure
                    // and for no designs; a missing dataList throws into the catch.
                    if (data == null || data.getJSONArray("dataList").length() <= 0) {
                        return null;
                    }

                    JSONArray array = data.getJSONArray("dataList");
                    Log.i("IDesignNormalModelImle", "array.length" + array.length());
                    for (int i = 0; i < array.length(); i++) {
                        DesignNormalModel m = new DesignNormalModel();
                        m.setId(array.getJSONObject(i).optString("id"));
                        m.setName(array.getJSONObject(i).optString("title"));
                        m.setThumb(array.getJSONObject(i).optString("thumb"));
                        // This response names the first image firstImgUrl, and no json_url is
                        // read, so the models built here never have it set.
                        m.setFirstImage(array.getJSONObject(i).optString("firstImgUrl"));
                        m.setVersion(array.getJSONObject(i).optString("version"));
                        m.setPData(array.getJSONObject(i).optString("pdata").toString());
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

    /**
     * A new list replaces the one stored under "topic" plus the key, so key "12" writes the entry
     * "topic12"; an encoding exception is printed and nothing is written.
     */
    @Override
    public void saveTopicList(List<DesignTopicModel> list, String key) {
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor ed = sharedPrefs.edit();
        try {
            String json = gson.toJson(list, topicListType);
            if (json == null || "".equals(json)) {
                return;
            } else {
                ed.putString(KEY_TOPIC + key, json);
                ed.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<DesignTopicModel> getTopicList(String key) {
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = sharedPrefs.getString(KEY_TOPIC + key, "");

        if (json == null || "".equals(json)) {
            return null;
        } else {
            try {
                // Stored JSON that fails to decode is caught and reported as null, the same as an
                // absent entry.
                return gson.fromJson(json, topicListType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public List<DesignNormalModel> getTopicPData(String key) {
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = sharedPrefs.getString(KEY_TOPIC_PDATA + key, "");

        if (json == null || "".equals(json)) {
            return null;
        } else {
            try {
                return gson.fromJson(json, pdataListType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void saveTopicPData(List<DesignNormalModel> list, String key) {
        SharedPreferences sharedPrefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor ed = sharedPrefs.edit();
        try {
            String json = gson.toJson(list, pdataListType);
            if (json == null || "".equals(json)) {
                return;
            } else {
                ed.putString(KEY_TOPIC_PDATA + key, json);
                ed.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
