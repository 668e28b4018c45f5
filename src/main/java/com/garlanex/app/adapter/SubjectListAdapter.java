/*
 * Turns a list of SubjectModel items into SubjectItemView rows. newView builds a padded view, and
 * bindView casts the item and passes it to the view's setData. Every item must be a SubjectModel,
 * or the casts throw.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.view.View;

import com.garlanex.app.model.homepage.store.SubjectModel;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.view.homepage.SubjectItemView;

import java.util.ArrayList;
import java.util.List;

public class SubjectListAdapter extends DataAdapter{

    private Context context;

    @Override
    protected void bindView(View convertView, int index, Object data) {
        bindItemView(convertView, index, (SubjectModel) data);
    }

    @Override
    protected View newView(int position, Object data) {
        return createItemView(position, (SubjectModel) data);
    }

    public SubjectListAdapter(Context context) {
        // Starts with an empty list, so the adapter shows nothing until items are added.
        super(context,new ArrayList());
        this.context = context;
    }
    public SubjectListAdapter(Context context, List list) {
        super(context,list);
        this.context = context;
    }

    protected View createItemView(int position, SubjectModel data) {
        SubjectItemView itemView = new SubjectItemView(context);
        // Pads the view by 10dp on the left, top and right with none at the bottom, so stacked
        // rows are separated only by the top padding.
        itemView.setPadding(ScreenUtils.dpToPx(10), ScreenUtils.dpToPx(10), ScreenUtils.dpToPx(10), 0);
        return itemView;
    }

    protected void bindItemView(View convertView, int position,SubjectModel info) {
        SubjectItemView itemView = (SubjectItemView) convertView;
        itemView.setData(info);
    }


}
