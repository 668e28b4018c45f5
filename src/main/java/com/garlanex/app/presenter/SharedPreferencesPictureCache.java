/*
 * Stores PictureModel lists as Gson JSON text in the private "picture" SharedPreferences file, one
 * string entry per key. The keys are "classify", "cloud", and "cate" followed by a category id.
 * Reads return null when a key is absent or holds an empty string. Each write is committed
 * synchronously.
 */
package com.garlanex.app.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.createproject.PictureModel;
import com.garlanex.app.util.system.AppContext;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 数据缓存类
 */
public class SharedPreferencesPictureCache implements PictureCache {
    private static final String PICTURE_PREFS = "picture";
    private static final String CLASSIFY_KEY = "classify";
    private static final String CLOUD_KEY = "cloud";
    private static final String CATE_KEY = "cate";

    private Gson gson;
    private Type listType;

    public SharedPreferencesPictureCache(){
        gson = new Gson();
        // The TypeToken keeps the generic element type so Gson rebuilds PictureModel objects
        // rather than generic maps.
        listType = new TypeToken<List<PictureModel>>(){}.getType();
    }

    @Override
    public List<PictureModel> getCategoryPictures(String cateId) {
        // The id is appended to the prefix, so cateId "12" reads key "cate12".
        return readPictures(CATE_KEY +cateId);
    }

    @Override
    public void saveCategoryPictures(List<PictureModel> models, String cateId) {
        writePictures(models, CATE_KEY +cateId);
    }

    @Override
    public List<PictureModel> getCloudPictures(String cateID) {
        // Every call reads the single "cloud" entry, whatever cateID is passed.
        return readPictures(CLOUD_KEY);
    }

    @Override
    public void saveCloudPictures(List<PictureModel> models) {
        writePictures(models, CLOUD_KEY);
    }

    public List<PictureModel> getClassifyPictures(){
        return readPictures(CLASSIFY_KEY);
    }

    public void saveClassifyPictures(List<PictureModel> models){
        writePictures(models, CLASSIFY_KEY);
    }

    private List<PictureModel> readPictures(String key){
        SharedPreferences sp = AppContext.getContext().getSharedPreferences(PICTURE_PREFS, Context.MODE_PRIVATE);
        // A missing key and a stored empty string both end up as a null result.
        String json = sp.getString(key, "");
        List<PictureModel> models = null;
        if (json!=null && !"".equals(json)) {
            models = gson.fromJson(json, listType);
        }
        return models;
    }

    private void writePictures(List<PictureModel> models, String key){
        SharedPreferences sp = AppContext.getContext().getSharedPreferences(PICTURE_PREFS, Context.MODE_PRIVATE);
        String json = gson.toJson(models, listType);
        if (json != null && !"".equals(json)){
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, json);
            // commit writes synchronously and blocks the calling thread until the value is saved.
            editor.commit();
        }
    }

}
