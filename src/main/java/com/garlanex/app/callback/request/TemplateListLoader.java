/*
 * Requests one page of a form's submitted entries. The page number, page size, type and key go
 * into the query, and the presenter gets the raw answer text under a DataTask carrying the
 * caller's method code.
 */
package com.garlanex.app.callback.request;

import com.garlanex.app.util.loader.DataLoader;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;

/**
 * 分页加载一个收集表的报名数据
 */
public class TemplateListLoader extends DataLoader {

    public TemplateListLoader(BaseListPresenter presenter) {
        this.dataListener = presenter;
    }

    /**
     * The presenter receives the answer's "data" text (dataList, fieldCount, fieldSetting).
     */
    public void loadTemplates(String formId, int pageNumber, int perPage, String type, String key, int method) {
        DataTask task = DataTask.create(method, "");
        dataListener.onTaskRequested(task);
        String[] keys = {"pageNumber", "perPage", "type", "key"};
        // The numbers become text through string concatenation; type and key are passed as given.
        String[] values = {pageNumber + "", perPage + "", type, key};
        // formId is appended to the path and the rest forms the query; page 1 of 20 carries
        // pageNumber=1 and perPage=20.
        String url = OkHttpUtil.buildUrl(ApiUrls.formDataUrl + formId, buildParams(keys, values));
        RequestCallback callback = createRequestCallback();
        callback.setModel(task);
        OkHttpUtil.getInstance().getString(url, callback);
    }
}
