/*
 * Fills an AddOnePageFragment with design templates. A category load first shows any cached list
 * through the fragment's adapter, or shows the inherited activity's progress dialog when nothing
 * is cached. It then fetches from the network, appends the parsed items to the fragment's template
 * list, caches them, and posts a message code to the caller's Handler. The codes are 100 after a
 * category load, 101 after a reload from page zero, 102 after a next page and 4 after categories
 * arrive. The caller's params map is changed in place, and loadNextPage reads the page_number that
 * loadMoreTemplates leaves in it.
 */
package com.garlanex.app.presenter;

import android.content.Context;
import android.os.Handler;

import com.garlanex.app.homepage.CommonCategoryLoader;
import com.garlanex.app.model.homepage.CommonCategoryModel;
import com.garlanex.app.model.homepage.DesignNormalModel;
import com.garlanex.app.ui.homepage.AddOnePageFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.request.BaseListPresenter;

import java.util.List;
import java.util.Map;

public class DesignTemplatePresenter extends BaseListPresenter {

    private Context context;
    private ImageLoaderProvider view;
    /**
     * Caches lists per cate_id; used by the formats-URL loads.
     */
    private DesignNormalCache dataSource;
    /**
     * Caches lists per category id; used only by loadTemplatesByCategory.
     */
    private DesignTopicCache cloudSource;
    private CommonCategoryLoader categoryRepository;

    public DesignTemplatePresenter(MakaCommonActivity  context, ImageLoaderProvider view) {
        super(context);
        this.context = context;
        this.view = view;
        this.dataSource = new DesignNormalCacheImpl();
        this.cloudSource = new DesignTopicCacheImpl();
        this.categoryRepository = new CommonCategoryLoader();
    }

    public void loadCategoryTemplates(final Map<String, String> params, final Handler handler,
                                      final AddOnePageFragment fragment){
        // last time
        List<DesignNormalModel> lastList = dataSource.getDesignList(params.get("cate_id"));
        // A cached list is shown at once, but the network result below goes into getmTempleList,
        // not into this model list.
        if (lastList != null) {
            fragment.getmDesignNormalModel().addAll(lastList);
            fragment.getmDesignNormalAdapter().setItems(fragment.getmDesignNormalModel());
            fragment.setDesignAdapter();
        }
        else {
            activity.showProgressDialog();
        }
        String url = OkHttpUtil.buildUrl(ApiUrls.formatsUrl, params);
        OkHttpUtil.getInstance().getString(url, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                if (result != null) {
                    List<DesignNormalModel> list = dataSource.parseDesignNormals(result);
                    if (list != null && list.size() > 0) {
                        fragment.getmTempleList().addAll(list);
                        dataSource.saveDesignList(list, params.get("cate_id"));
                    }
                }
                // Message 100 is sent even when the result is null or parses to nothing, so the
                // handler must cope with no new items.
                handler.sendEmptyMessage(100);
            }
        });
    }

    public void loadMoreTemplates(final Map<String, String> params, final Handler handler,
                                     final AddOnePageFragment fragment){
        // Page 0 makes this a reload from the first page; loadNextPage later increments from this
        // stored value.
        params.put("page_number", "0");
        params.put("type", "app");
        String url = OkHttpUtil.buildUrl(ApiUrls.formatsUrl, params);
        OkHttpUtil.getInstance().getString(url, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                if (fragment.getmDesignNormalModel() != null){
                    List<DesignNormalModel> list = dataSource.parseDesignNormals(result);
                    if (list != null && list.size() > 0) {
                        fragment.getmTempleList().addAll(list);
                        dataSource.saveDesignList(list, params.get("cate_id"));
                    }
                }
                // Posted whether or not any items were added.
                handler.sendEmptyMessage(101);
            }
        });
    }

    public void loadNextPage(final Map<String, String> params, final Handler handler,
                           final AddOnePageFragment fragment){
        params.put("type", "app");
        // parseInt throws if page_number is missing or not numeric. After loadMoreTemplates stored
        // "0", this call requests "1", and the next call requests "2".
        int page = Integer.parseInt(params.get("page_number"));
        params.put("page_number", (page+1)+"");
        String url = OkHttpUtil.buildUrl(ApiUrls.formatsUrl, params);
        OkHttpUtil.getInstance().getString(url, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                List<DesignNormalModel> list = dataSource.parseDesignNormals(result);
                // Later pages are appended to the fragment but not written to dataSource.
                if (list != null && list.size() > 0) {
                    fragment.getmTempleList().addAll(list);
                }
                handler.sendEmptyMessage(102);
            }
        });
    }

    public void loadCategories(final Handler handler){
        // Only a successful load posts message 4, and the loaded models are not used here; the
        // callback is set before load() is started.
        categoryRepository.setCallback(new CommonCategoryLoader.CategoryCallback() {
            @Override
            public void onCategoriesLoaded(List<CommonCategoryModel> models) {
                handler.sendEmptyMessage(4);
            }
            @Override
            public void onCategoriesFailed() {
            }
        });
        categoryRepository.load();
    }

    public void loadTemplatesByCategory(final String cateID, final Handler handler, final AddOnePageFragment fragment){
        // last time
        List<DesignNormalModel> lastList = cloudSource.getTopicPData(cateID);
        if (lastList != null) {
            fragment.getmDesignNormalModel().addAll(lastList);
            fragment.getmDesignNormalAdapter().setItems(fragment.getmDesignNormalModel());
            fragment.setDesignAdapter();
        }
        else {
            activity.showProgressDialog();
        }
        // The category id is appended straight to the template URL, and no extra query parameters
        // are passed.
        String url = OkHttpUtil.buildTimestampedUrl(ApiUrls.templateUrl + cateID, null);
        OkHttpUtil.getInstance().getString(url, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                // An empty body is treated like a null one, so nothing is parsed or cached.
                if (result != null && !"".equals(result)) {
                    List<DesignNormalModel> list = cloudSource.parseTopicPData(result);
                    if (list != null && list.size() > 0) {
                        fragment.getmTempleList().addAll(list);
                        cloudSource.saveTopicPData(list, cateID);
                    }
                }
                handler.sendEmptyMessage(100);
            }
        });
    }

}
