/*
 * Loads topics page by page through PagedListLoader, always from the fixed topic endpoint. refresh
 * sets page 0 and delivers through onLoadData, while loadMore moves to the next page and delivers
 * through onLoadMoreData. Responses that arrive after the weakly held callback has been collected
 * are dropped.
 */
package com.garlanex.app.homepage;

import com.garlanex.app.model.homepage.store.SubjectModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/*
    主题列表加载器
 */
public class SubjectLoader extends PagedListLoader<SubjectModel> {

    private static final String PATH = ApiUrls.topicUrl;//主题接口

    private Type type;

    /**
     * Adds no methods; the constructor requires it so getCallback's result can be cast back.
     */
    public interface SubjectCallback extends PagedCallback<SubjectModel> {}

    public SubjectLoader(SubjectCallback callback) {
        super(callback);
        type = new TypeToken<BaseListDataModel<SubjectModel>>() {}.getType();
    }

    @Override
    public String getUrl() {
        return PATH;
    }

    @Override
    public void refresh() {
        // Resetting before the URL is built means a refresh after several loadMore calls starts
        // from the first page, and the next loadMore asks for page 1.
        setPage(0);

        // Builds from PATH directly, which matches what getUrl returns.
        String url = OkHttpUtil.buildTimestampedUrl(PATH, getParams());

        OkHttpUtil.getInstance().getList(type, url, new ListCallback<SubjectModel>() {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<SubjectModel> result) {
                // The only constructor stores a SubjectCallback, so this cast holds.
                SubjectCallback callback = (SubjectCallback) getCallback();
                if (callback == null) return;

                if (result == null || result.getData() == null) {
                    callback.onLoadData(null);
                } else {
                    callback.onLoadData(result.getData());
                }
            }
        });
    }

    @Override
    public void loadMore() {
        Map<String, String> params = getParams();
        // Writes into the same map read above, so the URL below carries the new page, e.g. 1
        // becomes 2. It is rolled back on an empty response.
        final int page = getPage();
        setPage(page + 1);

        String url = OkHttpUtil.buildTimestampedUrl(PATH, params);

        OkHttpUtil.getInstance().getList(type, url, new ListCallback<SubjectModel>() {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<SubjectModel> result) {
                SubjectCallback callback = (SubjectCallback) getCallback();
                if (callback == null) return;

                if (result == null || result.getData() == null) {
                    // Restored before notifying, so a listener that calls loadMore again at once
                    // retries the same page.
                    setPage(page);
                    callback.onLoadMoreData(null);
                } else {
                    callback.onLoadMoreData(result.getData());
                }
            }
        });
    }
}
