/*
 * Shows one StoreItemView per StoreModel, each driven by a StoreListPresenter cached by store id
 * in the presenters map. The same map is also handed to every StoreItemView. The position, source
 * and click-listener settings are copied into a view when it is created and into a presenter when
 * it is first made. They therefore need to be set before the rows are created and bound in order
 * to apply to them. clearPresenters cancels and drops every cached presenter, and the following
 * rebind creates fresh ones.
 */
package com.garlanex.app.store.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garlanex.app.store.model.StoreModel;
import com.garlanex.app.store.presenter.StoreListPresenter;
import com.garlanex.app.store.ui.view.StoreItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreAdapter extends RecyclerView.Adapter {
    private static final String TAG = "StoreAdapter";

    /**
     * Passed to views as their source and to new presenters as the sort key.
     */
    private String source;
    protected Context context;
    /**
     * Keyed by StoreModel id. Entries live until clearPresenters runs, even for stores that are no
     * longer in the list.
     */
    protected Map<String, StoreListPresenter> presenters;
    protected List<StoreModel> models;
    protected boolean selectable = false;

    /**
     * Passed to views as their position and to new presenters as the keyword.
     */
    private String position;
    /**
     * Defaults to true and is only changed through the four-argument constructor.
     */
    private boolean enabled = true;
    protected StoreItemView.OnMoreClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StoreItemView.StoreItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Both constructors create an empty presenter cache, and this one leaves `enabled` at true.
     */
    public StoreAdapter(Context context, List<StoreModel> models, boolean selectable) {

        this.context = context;
        this.models = models;
        this.selectable = selectable;
        presenters = new HashMap<>();
    }

    public StoreAdapter(Context context, List<StoreModel> models, boolean selectable, boolean enabled) {

        this.context = context;
        this.models = models;
        this.selectable = selectable;
        this.enabled = enabled;
        presenters = new HashMap<>();
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setItemClickListener(StoreItemView.OnMoreClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public StoreItemView.StoreItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view receives the shared presenter map, not a copy of its contents.
        StoreItemView itemView = new StoreItemView(context, this.presenters, selectable, enabled);
        itemView.setPosition(this.position);
        itemView.setSource(this.source);
        itemView.setOnMoreClickListener(this.itemClickListener);
        return new StoreItemView.StoreItemViewHolder(itemView);
    }

    public void bindItem(StoreItemView.StoreItemViewHolder holder, int position) {
        StoreModel model = models.get(position);
        StoreListPresenter presenter = presenters.get(model.getId());
        if (presenter == null) {
            // A presenter is configured only once, at creation, so later setPosition or setSource
            // calls do not reach stores that already have one.
            presenter = new StoreListPresenter(context, model, selectable);

            presenter.setKeyword(this.position);
            presenter.setSortKey(this.source);
            presenters.put(model.getId(), presenter);
        } else {
            // A reused presenter only gets the current model for that id.
            presenter.setStore(model);
        }

        holder.bind(position, presenter);
    }

    public void clearPresenters() {
        for (StoreListPresenter presenter : presenters.values()) {
            // Each presenter is cancelled before the map is emptied, so none keeps running without
            // a row holding it.
            presenter.cancel();
        }

        presenters.clear();
        // Rebinding every row makes bindItem create new presenters for all visible stores.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Unlike the other adapters, this one needs `models` to be non-null.
        return models.size();
    }

    public TemplateAdapter getPresenterData(int storePosition) {
        // The presenter only exists if the store at this position has been bound. Otherwise the
        // map lookup returns null and the call throws.
        return presenters.get(models.get(storePosition).getId()).getAdapter();
    }
}
