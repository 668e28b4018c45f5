/*
 * Shows the user's templates as cards built by TemplateViewHolder. Each card view carries its
 * holder as its tag, and bindView fills it from the model. addItems replaces the base paging rule:
 * a page of exactly 12 marks more data as available. A click opens the template in
 * WebViewActivity.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.view.homepage.TemplateViewHolder;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class MineTemplateAdapter extends MakaBaseAdapter<TemplateModel> implements AdapterView.OnItemClickListener {

    public MineTemplateAdapter(Context context) {
        super(context);
    }


    @Override
    protected void bindView(View view, int position, TemplateModel model) {
        TemplateViewHolder holder= (TemplateViewHolder) view.getTag();
        holder.bindData(model);
    }

    @Override
    protected View newView(int position, TemplateModel model, ViewGroup parent) {
        Log.i("MineTemplateAdapter","----mCanLoadmore="+hasMore);
        TemplateViewHolder holder=new TemplateViewHolder((MakaCommonActivity) context,parent);
        holder.getCardView().setTag(holder);
        return holder.getCardView();
    }

    @Override
    public void addItems(List<TemplateModel> newItems) {
        // Unlike the base class, newItems must be non-null here. A page of any other size leaves
        // hasMore unchanged, and an empty page still adopts or appends and redraws.
        if(newItems.size()==12){
            hasMore=true;
        }

        if (null==items) {
            items = newItems;
        } else {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the list directly, so the position must be within the loaded items.
        WebViewActivity.open(context, getItems().get(position), 5);
    }
}
