/*
 * Shows template cards in a RecyclerView through TemplateViewHolder. Each bind fills the holder,
 * stores the position as the item view's tag and registers this adapter as its click listener.
 * onClick then reads that tag and opens the matching template in WebViewActivity. setItems
 * replaces the list, and appendItems grows it.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.view.homepage.TemplateViewHolder;

import java.util.List;

public class TemplateRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<TemplateModel> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is treated as a TemplateViewHolder, which matches what onCreateViewHolder
        // creates for any view type.
        bindTemplateViewHolder((TemplateViewHolder) holder ,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTemplateViewHolder(parent, viewType);
    }

    private Context context;

    public TemplateRecyclerAdapter(Context context) {
        this.context = context;
    }

    public TemplateViewHolder createTemplateViewHolder(ViewGroup parent, int viewType){
        return new TemplateViewHolder(context, parent);
    }

    public void bindTemplateViewHolder(TemplateViewHolder holder, int position) {
        holder.bindData(getItem(position));
        // Rewritten on each bind, so a recycled item view maps to the position it now shows.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    public TemplateModel getItem(int position){
        // Out-of-range positions return null instead of throwing.
        return (getItemCount() <= position || position < 0? null : items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<TemplateModel> items){
        // The caller's list replaces the held one, whose contents are left untouched.
        this.items = items;
        notifyDataSetChanged();
    }

    public void appendItems(List<TemplateModel> items){
        if(this.items == null) {
            // The first append adopts the caller's list; later appends add into it, so that
            // caller's list grows as well.
            this.items = items;
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        // The tag set during binding gives the position, so the click opens the template bound to
        // this view.
        TemplateModel template = getItem((int)v.getTag());
        WebViewActivity.open(context, template, 5);
    }
}
