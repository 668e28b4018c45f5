/*
 * Binds each TagStyleModel to an inflated item_store_type row by handing the model to the
 * StoreTagsView inside it.
 */
package com.garlanex.app.store.ui.adapter;

import android.content.Context;

import com.garlanex.app.R;
import com.garlanex.app.store.base.adapter.BaseListAdapter;
import com.garlanex.app.store.base.adapter.holder.BaseViewHolder;
import com.garlanex.app.store.model.TagStyleModel;
import com.garlanex.app.store.ui.view.styleTag.StoreTagsView;

import java.util.List;

public class TagStyleAdapter extends BaseListAdapter<TagStyleModel> {
    private Context context;

    public TagStyleAdapter(Context context, List<TagStyleModel> models){
        // The layout resource is passed to the base class, which inflates it for each row.
        super(context, R.layout.item_store_type, models);
        this.context = context;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, TagStyleModel styleModel, int position) {
        System.out.println("####" + getData().size());
        ((StoreTagsView)holder.getView(R.id.style_gird)).setModel(styleModel);
    }
}
