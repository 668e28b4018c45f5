/*
 * Loads recommended subjects, each carrying its own templates, and keeps the last successful list
 * in memory. loadRecommend can first replay that stored list to the callback, then always sends a
 * fresh request. A successful response clears the sales display field on every nested template, is
 * delivered, and replaces the stored list. The callback is held weakly, and results are dropped
 * once it is gone.
 */
package com.garlanex.app.homepage;

import com.garlanex.app.model.homepage.store.RecommendModel;
import com.garlanex.app.model.homepage.store.RecommendTemplateModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    推荐榜单
 */
public class RecommendListLoader {

    public interface RecommendListCallback {
        void onLoadData(List<RecommendModel> data);
    }

    /**
     * Left empty by this class and passed only so buildTimestampedUrl can produce the request URL.
     */
    private Map<String, String> params;

    private Type type;

    private WeakReference<RecommendListCallback> callbackRef;

    private String path;

    private List<RecommendModel> recommendList;

    public RecommendListLoader(RecommendListCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
        this.params = new HashMap<>();
        this.type = new TypeToken<BaseListDataModel<RecommendModel>>() {}.getType();
        this.path = ApiUrls.recommendSubjectsUrl;
    }

    public void loadRecommend(boolean fromCache) {
        // Example: with 3 stored entries and fromCache true, the callback gets those 3 at once,
        // then the network result later.
        if(fromCache && recommendList != null && recommendList.size() > 0) {
            RecommendListCallback callback = callbackRef.get();
            if (callback != null) callback.onLoadData(recommendList);
        }

        String path = OkHttpUtil.buildTimestampedUrl(this.path, params);

        OkHttpUtil.getInstance().getList(type, path, new ListCallback<RecommendModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<RecommendModel> result) {
                RecommendListCallback callback = callbackRef.get();
                // Returns before storing, so a response that arrives after the listener is gone
                // leaves recommendList unchanged.
                if (callback == null) return;
                if(result != null && result.getData() != null) {
                    List<RecommendModel> list = result.getData();
                    for (int i = 0; i < list.size(); i++) {
                        List<RecommendTemplateModel> mm = list.get(i).getTemplates();
                        // Entries without a template list are skipped.
                        if (mm != null) {
                            for (RecommendTemplateModel m : mm) {
                                m.setShowSales(null);
                            }
                        }
                    }
                    callback.onLoadData(list);
                    // Stored after delivery; a failed response keeps the previous list for the
                    // next cached replay.
                    recommendList = result.getData();
                } else {
                    callback.onLoadData(null);
                }
            }
        });
    }
}
