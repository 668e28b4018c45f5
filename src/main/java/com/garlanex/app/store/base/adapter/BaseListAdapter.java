package com.garlanex.app.store.base.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.store.base.adapter.holder.BaseViewHolder;

import java.util.List;

/**
 * A list adapter with one item layout. Subclasses fill an item in convert, or take over the whole
 * binding in bindItem.
 */
public abstract class BaseListAdapter<T> extends ItemClickAdapter<BaseViewHolder> {

    protected Context context;
    protected List<T> models;
    @LayoutRes
    protected int layoutResId;

    public BaseListAdapter(Context context, @LayoutRes int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.models = data;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = createHolder(context, parent, layoutResId);
        onViewHolderCreated(holder, holder.itemView);
        bindItemClick(holder);
        return holder;
    }

    protected BaseViewHolder createHolder(Context context, ViewGroup parent, @LayoutRes int layoutResId) {
        return BaseViewHolder.createViewHolder(context, parent, layoutResId);
    }

    public void onViewHolderCreated(BaseViewHolder holder, View itemView) {
    }

    /**
     * convert and bindItem get the holder's position in the list's adapter: a wrapper's header rows
     * are counted, as in the item clicks.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder, models.get(position), holder.getLayoutPosition());
    }

    protected void bindItem(BaseViewHolder holder, T item, int position) {
        convert(holder, item, position);
    }

    protected void convert(BaseViewHolder holder, T item, int position) {
    }

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    public List<T> getModels() {
        return models;
    }

    public List<T> getItems() {
        return models;
    }

    public List<T> getData() {
        return models;
    }
}
