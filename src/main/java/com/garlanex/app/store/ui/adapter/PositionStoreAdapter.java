/*
 * Specializes StoreAdapter so that every store row's presenter loads its list through a
 * TemplateListMission tagged with this adapter's source. The rows are always built non-selectable.
 * Presenters are cached in the inherited map by store id, and rebinding a known store reuses its
 * presenter. Unlike the base class, new presenters here get no keyword or sort key.
 */
package com.garlanex.app.store.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.garlanex.app.store.data.TemplateListMission;
import com.garlanex.app.store.data.TemplateListMission2;
import com.garlanex.app.store.model.StoreModel;
import com.garlanex.app.store.presenter.StoreListPresenter;
import com.garlanex.app.store.ui.view.StoreItemView;

import java.util.List;

public class PositionStoreAdapter extends StoreAdapter{
    /**
     * Shadows the base class's private source and is only read inside the anonymous presenter's
     * loader.
     */
    private String source;
    public PositionStoreAdapter(Context context, String source, List<StoreModel> models){
        // Calls the three-argument constructor, so `enabled` keeps the base default of true.
        super(context, models, false);
        this.source = source;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StoreItemView.StoreItemViewHolder) holder, position);
    }
    @Override
    public void bindItem(StoreItemView.StoreItemViewHolder holder, int position){
        StoreModel model = models.get(position);
        // The lookup is by store id, so one store keeps a single presenter and its loaded state
        // across scrolling.
        StoreListPresenter presenter = presenters.get(model.getId());
        if (presenter == null) {
            // Each new presenter overrides createLoader, passing source and 1 and adding the
            // store's type as the "type" parameter.
            presenter = new StoreListPresenter(context, model, selectable) {
                @NonNull
                @Override
                protected TemplateListMission2 createLoader(StoreModel store) {
                    TemplateListMission mission = new TemplateListMission(this, source, 1);
                    mission.getParams().put("type", store.getType());
                    return mission;
                }
            };
            presenters.put(model.getId(), presenter);
        } else {
            // A cached presenter only receives the possibly updated model, and its loader is not
            // recreated.
            presenter.setStore(model);
        }
        holder.bind(position, presenter);
    }
}
