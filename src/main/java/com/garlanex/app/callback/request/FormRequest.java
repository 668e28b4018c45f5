/*
 * Sends the form search and the form hide request for a BaseListPresenter, which it stores as the
 * DataLoader listener. Each call first creates a DataTask and announces it with onTaskRequested,
 * then sets the same task on the callback, so the answer reaches the presenter tagged with the
 * task it asked for.
 */
package com.garlanex.app.callback.request;

import com.garlanex.app.util.loader.DataLoader;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;

import java.util.Map;

/**
 * 收集表的搜索与删除
 */
public class FormRequest extends DataLoader {

    public FormRequest(BaseListPresenter presenter) {
        this.dataListener = presenter;
    }

    /**
     * The presenter receives the answer's "data" text, whose dataList holds the forms.
     */
    public void fetchForm(String keyword, int method) {
        // The caller's method code becomes the task type, which is how the presenter tells a
        // search result from other answers.
        DataTask task = DataTask.create(method, "");
        dataListener.onTaskRequested(task);
        // buildParams pairs keys and values by position; here it gives the single query parameter
        // keyword.
        Map<String, String> params = buildParams(new String[]{"keyword"}, new String[]{keyword});
        RequestCallback callback = createRequestCallback();
        callback.setModel(task);
        // A request callback delivers the answer as text rather than a parsed model.
        OkHttpUtil.getInstance().getString(OkHttpUtil.buildUrl(ApiUrls.formsUrl, params), callback);
    }

    /**
     * Hides (deletes) the form; methodName names the owner's method that gets the result.
     */
    public void submitForm(String formId, int type, String methodName) {
        DataTask task = DataTask.create(type, methodName);
        dataListener.onTaskRequested(task);
        Map<String, String> params = buildParams(new String[]{"id"}, new String[]{formId});
        ResponseCallback callback = createResponseCallback();
        callback.setModel(task);
        // The hide request is a signed JSON POST whose answer is parsed as a plain BaseDataModel.
        OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, ApiUrls.hideFormUrl, params, callback);
    }
}
