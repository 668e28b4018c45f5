/*
 * Requests one page of the music library and hands the answer to the presenter and task given at
 * construction, which the DataLoader superclass keeps. No task is created or announced per call
 * here, and the response callback gets no model set.
 */
package com.garlanex.app.callback.request;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.createproject.MusicListModel;
import com.garlanex.app.util.loader.DataLoader;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 分页加载音乐库，结果以 MusicListModel 交给 presenter
 */
public class MusicListLoader extends DataLoader {

    public MusicListLoader(BaseListPresenter presenter, DataTask task) {
        super(presenter, task);
    }

    public void loadMusicList(int pageNumber) {
        // The body is parsed as a BaseDataModel wrapping one MusicListModel for the page.
        Type type = new TypeToken<BaseDataModel<MusicListModel>>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        // The page number goes into the query as text, e.g. page 2 gives pageNumber=2.
        params.put("pageNumber", String.valueOf(pageNumber));
        OkHttpUtil.getInstance().getJson(type, OkHttpUtil.buildUrl(ApiUrls.musicCategoriesUrl, params),
                createResponseCallback());
    }
}
