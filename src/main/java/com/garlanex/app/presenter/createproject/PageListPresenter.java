/*
 * Loads a list of designs for a page picker and feeds them into the view's adapter. Each load path
 * shows cached json at once when there is some, then fetches fresh json, writes it back to the
 * cache under a PAGE-prefixed key and parses it again. Parsing runs on the calling thread, and a
 * handler then appends the result to the adapter and closes the progress dialog.
 */
package com.garlanex.app.presenter.createproject;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garlanex.app.model.homepage.DesignNormalModel;
import com.garlanex.app.presenter.DesignTopicCache;
import com.garlanex.app.presenter.DesignTopicCacheImpl;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.json.JsonFieldReader;
import com.garlanex.app.util.model.BaseCacheDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.request.BaseListPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageListPresenter extends BaseListPresenter {

    private PageListView pageView = null;

    public PageListPresenter(MakaCommonActivity activity) {
        super(activity);
        // The activity must implement PageListView, or this cast throws ClassCastException.
        this.pageView = (PageListView) activity;
        parser = new DesignTopicCacheImpl();// 创建解析类
    }

    /**
     * Created as a field, so it binds to the looper of the thread that builds the presenter. It
     * reads designModels when the message is handled, not when it is sent, then closes the dialog
     * and appends the models.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            activity.closeProgressDialog();
            if (designModels != null) {
                pageView.getAdapter().addItems(designModels);

            }
        }
    };

    private DesignTopicCache parser;
    private List<DesignNormalModel> designModels;

    public void onPageSelected(int position) {
    }

    // 通过模板id加载多页
    public void loadPages(final String pageId) {
        // Cached data, if any, is shown first, and the network result in the callback then
        // replaces it.
        loadFromCache(pageId, 0);
        OkHttpUtil.getInstance().getString(ApiUrls.templateUrl + pageId, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                saveCache(result, pageId);
                applyPages(result, 0);
            }
        });
    }

    // 通过多页id加多页
    public void loadPagesByCate(final String cateId) {
        loadFromCache(cateId, 1);
        Map<String, String> params = new HashMap<>();
        params.put("cate_id", cateId);
        params.put("dataType", "json_url");
        params.put("type", "app");
        String url = OkHttpUtil.buildUrl(ApiUrls.formatsUrl, params);
        Log.i("TAG", "get url =" + url);
        OkHttpUtil.getInstance().getString(url, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                saveCache(result, cateId);
                applyPages(result, 1);
            }
        });
    }

    /**
     * Cached json longer than 10 characters is applied at once. Anything shorter shows the
     * progress dialog until the network reply arrives.
     */
    private void loadFromCache(String cateId, int fid) {
        String result = readCache(cateId);
        if (result != null && result.length() > 10) {
            applyPages(result, fid);
        } else {
            activity.showProgressDialog();
        }
    }

    private void applyPages(String result, int jsonMark) {
        // 预防listview重复加模板
        List listData = pageView.getAdapter().getItems();
        if (listData != null) {
            listData.clear();
        }
        // 解析取到的缓存数据
        if (jsonMark == 0) {
            designModels = parser.parseTopicPData(result);
        } else {
            designModels = parser.parseTopicDesigns(result);
        }
        handler.sendEmptyMessage(1);
    }

    // 处理缓存数据
    private void saveCache(String result, String cateId) {
        JsonFieldReader data = new JsonFieldReader(result);
        String layout = data.getField("data");
        JsonFieldReader extra = new JsonFieldReader(layout);
        String pages = extra.getField("dataList");
        String pdata = extra.getField("pdata");
        // Only replies whose data.dataList or data.pdata exceed 10 characters are written, so a
        // short reply leaves the stored list as it was.
        if (pages.length() > 10 || pdata.length() > 10) {
            BaseCacheDataModel baseData = buildCacheModel(result);// 根据result生成视图缓存数据
            writeCache(baseData, cacheKey(cateId));
        }
    }

    private String readCache(String cateId) {
        BaseCacheDataModel baseCache = readCache(BaseCacheDataModel.class, cacheKey(cateId));
        return baseCache.getData();
    }

    // 用来区分页面缓存
    public static final String PAGE_CACHE_PREFIX = "PAGE";

    /**
     * Template ids and category ids share one key space: id "12" from either loader maps to
     * "PAGE12".
     */
    private String cacheKey(String cateId) {
        return PAGE_CACHE_PREFIX + cateId;
    }

}
