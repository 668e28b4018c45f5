/*
 * Keeps the template list for one store: the store's own templates come first, followed by pages
 * fetched by a TemplateListMission2 loader. The constructor fills the list and adapter and
 * requests the first page. onLoadData rebuilds the list from the store's templates plus that page,
 * and onLoadMoreData appends later pages. Clicks reported by the adapter drive paging through
 * onTemplateClick. The isLoading and noMoreData flags stop a second request while one is pending,
 * and stop paging once an empty page arrives.
 */
package com.garlanex.app.store.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.garlanex.app.homepage.PagedListLoader;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.data.TemplateListMission2;
import com.garlanex.app.store.model.StoreModel;
import com.garlanex.app.store.ui.adapter.TemplateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店  -  模板列表
 */
public class StoreListPresenter implements PagedListLoader.PagedCallback<TemplateModel>, TemplateAdapter.OnTemplateClickListener {

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place and never replaced,
     * so the adapter keeps seeing the same list.
     */
    private final ArrayList<TemplateModel> templates;
    private StoreModel store;
    private boolean noMoreData;
    private TemplateListMission2 loader;
    private TemplateAdapter adapter;
    private boolean isLoading;
    private String keyword;
    private String sortKey;

    public StoreListPresenter(Context context, StoreModel store, boolean isNightMode) {
        this.store = store;


        // A store with no templates of its own starts with noMoreData true, which blocks
        // click-driven paging until a loaded page resets it.
        if (store.getTemplates().size() == 0) {
            noMoreData = true;
        } else {
            noMoreData = false;
        }

        loader = createLoader(this.store);

        templates = new ArrayList<>(store.getTemplates());
        adapter = new TemplateAdapter(context, templates, isNightMode);
        // keyword and sortKey are still null here, so the adapter starts with null until the
        // setters run.
        adapter.setPosition(keyword);
        adapter.setSource(sortKey);
        adapter.setListener(this);

        loader.refresh();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        adapter.setPosition(keyword);
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
        adapter.setSource(sortKey);
    }

    @NonNull
    protected TemplateListMission2 createLoader(StoreModel store) {
        // Reads this.store rather than the parameter; both callers assign this.store before
        // calling.
        return new TemplateListMission2(this, this.store.getTemplate_set_id(), 1);
    }

    /**
     * A null store cancels the loader but keeps it. An equal store changes nothing. A different
     * store replaces the loader and requests its first page.
     */
    public void setStore(StoreModel store) {
        if (store == null) {
            this.store = null;
            loader.cancelLoad();
        } else if (!store.equals(this.store)) {
            this.store = store;
            if (loader != null) {
                loader.cancelLoad();
            }
            if (this.store != null) {
                loader = createLoader(this.store);
                loader.refresh();
            }
        }
    }


    @Override
    public void onLoadData(List<TemplateModel> data) {
        isLoading = false;
        if (data != null) {
            noMoreData = data.size() == 0;
            this.templates.clear();
            // The store's own templates are re-added ahead of the page, so a refresh keeps them at
            // the top.
            this.templates.addAll(store.getTemplates());

            if (data.size() > 0) this.templates.addAll(data);
            this.adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onLoadMoreData(List<TemplateModel> data) {
        isLoading = false;
        if (data != null) {
            noMoreData = data.size() == 0;
            if (data.size() > 0) this.templates.addAll(data);

            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTemplateClick(int position) {
        // load the next page once fewer than half a page remains after this position
        if (!noMoreData && !isLoading && (templates.size() - position < loader.getPageSize() / 2)) {
            isLoading = true;
            loader.loadMore();
        }
    }

    public TemplateAdapter getAdapter() {
        return adapter;
    }

    public StoreModel getStore() {
        return store;
    }

    public void cancel() {
        if (loader != null) loader.cancelLoad();
    }
}
