/*
 * Shows TemplateModel items as TemplateItemView rows and opens a template's detail screen when one
 * is tapped. newView stores the TemplateItemView helper as the tag of its root view, so bindView
 * can get it back and bind the data.
 */
package com.garlanex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.ui.activity.TemplateDetailActivity;
import com.garlanex.app.view.homepage.TemplateItemView;

public class TemplateListAdapter extends MakaBaseAdapter<TemplateModel> implements AdapterView.OnItemClickListener {

    public TemplateListAdapter (Context context) {
        super(context);
    }

    @Override
    protected void bindView(View convertView, int index, TemplateModel data) {
        TemplateItemView templateItemView = (TemplateItemView) convertView.getTag();
        templateItemView.bindData(data);
    }

    @Override
    protected View newView(int position, TemplateModel data, ViewGroup parent) {
        TemplateItemView templateItemView = new TemplateItemView(context);
        // bindView casts the tag back to TemplateItemView, so only views built here can be
        // recycled into this adapter.
        templateItemView.getItemView().setTag(templateItemView);
        return templateItemView.getItemView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps when items is null or the position is outside 0..size-1. With 3 items, for
        // example, only positions 0 to 2 open a detail screen.
        if (items != null && position >= 0 && position <= items.size()-1) {
            TemplateModel templateModel = items.get(position);
            // The context given to the constructor must be an Activity for this cast to work. An
            // empty string is passed as the third argument.
            TemplateDetailActivity.start((Activity)context, templateModel,"");
        }
    }
}
