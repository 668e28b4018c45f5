/*
 * Loads template labels cache-first. load reports any labels saved earlier in SharedPreferences,
 * then always requests the recommended tags endpoint. The network result, minus labels with id
 * "-2", is compared with the cached list. Only when the two differ is it written back to the cache
 * and reported again, so a caller may receive the cached labels first and the fresh ones after.
 * readCache and the network branch share the preference file and key constants.
 */
package com.garlanex.app.homepage;

import android.content.Context;
import android.support.annotation.Nullable;

import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.AppContext;
import com.umeng.socialize.utils.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
    模板标签加载器(带缓存)
 */
public class LabelCache {

    public interface LabelCallback {
        void onGetTemplateLabelSuccess(List<LabelModel> list);
        void onGetTemplateLabelError();
    }

    private final static String TAG = "ATemplateLabel";

    public static final String STORE_CACHE_PREF = "store_cache";

    public static final String TEMPLATE_LABEL_KEY = "template_label";

    /**
     * Gson type for the cached JSON, which holds a bare label list, unlike the wrapped response
     * type built inside load.
     */
    private final Type type = new TypeToken<List<LabelModel>>() {}.getType();

    private LabelCallback callback;

    public LabelCache(LabelCallback callback) {
        this.callback = callback;
    }

    public void load() {
        // This local shadows the field: the server wraps the list in a BaseDataModel, while the
        // cache stores the bare list.
        final Type type = new TypeToken<BaseDataModel<List<LabelModel>>>() {}.getType();
        final List<LabelModel> list = readCache();

        // Cached labels are delivered at once; the network request below still runs either way.
        if (list != null) {
            Log.d(TAG, "加载缓存标签.............");
            callback.onGetTemplateLabelSuccess(list);
        }

        OkHttpUtil.getInstance().getJson(type, ApiUrls.recommendedTagsUrl, new DataCallback<List<LabelModel>>() {
            @Override
            public void onLoadSuccess(BaseDataModel<List<LabelModel>> data) {
                if (data != null && data.getData() != null) {
                    Log.i(TAG, "--success->" + data.getData());
                    List<LabelModel> labelList = new ArrayList<>();
                    //增加新的标签(除id为-2的标签)
                    for(int i = 0; i < data.getData().size(); i++){
                        // Labels whose id is "-2" are neither cached nor reported; getId must not
                        // return null here.
                        if(!data.getData().get(i).getId().equals("-2")){
                            labelList.add(data.getData().get(i));
                        }
                    }

                    // Equality depends on LabelModel.equals. When there is no cache, list is null
                    // and this is false, so the first successful fetch always saves and reports.
                    if (labelList.equals(list)) {
                        //如果网络获取到的数据与缓存一致,则加载缓存数据而不刷新界面
                        Log.d(TAG, "网络标签与缓存一致.............");
                    } else {
                        //获取到的数据与缓存不一致或者缓存根本没有时,则用获取的数据更新缓存并刷新界面
                        Context context = AppContext.getContext();
                        if (context != null) {
                            // apply writes asynchronously; the next readCache sees the saved JSON
                            // string under TEMPLATE_LABEL_KEY.
                            context.getSharedPreferences(STORE_CACHE_PREF, Context.MODE_PRIVATE)
                                    .edit().putString(TEMPLATE_LABEL_KEY, new Gson().toJson(labelList)).apply();
                        }
                        Log.d(TAG, "加载网络标签.............");
                        callback.onGetTemplateLabelSuccess(labelList);
                    }
                } else {
                    // Reported even when cached labels were already delivered above.
                    callback.onGetTemplateLabelError();
                }
            }
        });
    }

    @Nullable
    private List<LabelModel> readCache() {
        Context context = AppContext.getContext();
        String s = context.getSharedPreferences(STORE_CACHE_PREF, Context.MODE_PRIVATE)
                .getString(TEMPLATE_LABEL_KEY, null);
        // Gson returns null for a null string, so a missing key yields null and load skips the
        // cached delivery.
        return new Gson().fromJson(s, type);
    }
}
