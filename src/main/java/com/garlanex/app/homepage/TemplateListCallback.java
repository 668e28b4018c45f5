/*
 * Listener for template list screens, with separate entry points for cached data, refreshed and
 * appended pages, recommended header and body lists, and errors.
 */
package com.garlanex.app.homepage;

import com.garlanex.app.model.homepage.store.TemplateModel;

import java.util.List;

/**   模板列表数据回调接口  */
public interface TemplateListCallback {
    public void onLoadCache(List<TemplateModel> cacheTemplateData); //加载缓存模板
    public void onLoadMore(List<TemplateModel> moreTemplateData); //加载更多模板
    public void onRefresh(List<TemplateModel> refreshData);
    /**
     * Header and body recommendations arrive together in a single call.
     */
    public void onLoadRecommend(List<TemplateModel> headerTemplates, List<TemplateModel> recommendTemplates);
    public void onError();
}
