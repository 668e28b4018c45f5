/*
 * Loads the user's message list through the BaseListPresenter paging flow. onLoading asks loadPage
 * for offset 0 with the list view's page number and type 1. loadPage creates one
 * NotifyStatusLoader, bound to this presenter and the messages URL, on its first call and then
 * asks it for the list from the given start. parseData turns a JSON array body into a list of each
 * element's text.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.homepage.NotifyStatusLoader;
import com.garlanex.app.model.homepage.NotifyModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.view.MakaOperationListView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @description 消息列表Presenter
 */
public class NotifyPresenter extends BaseListPresenter {

    private NotifyStatusLoader dataSource;

    public NotifyPresenter(MakaCommonActivity context, MakaOperationListView listView){
        super(context, listView);
    }

    public void onLoading() {
        int pageNumber = listView.getPageNumber();
        loadPage(0, pageNumber, 1);
    }

    @Override
    protected void loadPage(int start, int pageNumber, int type) {
        super.loadPage(start, pageNumber, type);
        // The loader is built once, so the type from the first call stays in its DataTask for
        // every later page.
        if (dataSource == null) {
            dataSource = new NotifyStatusLoader(this, DataTask.create(type, "", ApiUrls.userMessagesUrl, NotifyModel.class));
        }
        dataSource.loadList(start);
    }

    @Override
    public Object parseData(Object data, DataTask task) {
        String body = (String)data;
        List models = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(body);
            for (int i=0; i<array.length(); i++){
                // Each element is kept as its JSON string, not mapped to a NotifyModel.
                Object model = array.get(i).toString();
                models.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON, the elements collected before the failure are returned and the
            // error is reported to Bugly.
            CrashReport.postCatchedException(new Throwable("Json transform exception in NotifyPresenter"));
        }
        return models;
    }
}
