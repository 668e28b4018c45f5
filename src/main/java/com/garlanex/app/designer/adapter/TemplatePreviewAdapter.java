/*
 * Feeds TemplateModel items into the grid-style DataAdapter, with three columns unless another
 * count is given. Each cell is a TemplateItemView whose root view carries the TemplateItemView
 * itself as its tag. That tag lets bindItemView rebind a recycled cell and lets onClick recover
 * the clicked template, which it then opens in WebViewActivity.
 */
package com.garlanex.app.designer.adapter;

import android.content.Context;
import android.view.View;

import com.garlanex.app.adapter.DataAdapter;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.view.homepage.TemplateItemView;

import java.util.List;

/**
 * 设计师主页的模板列表
 */
public class TemplatePreviewAdapter extends DataAdapter implements View.OnClickListener {

    public TemplatePreviewAdapter(Context context, List models) {
        this(context, models, 3);
    }

    public TemplatePreviewAdapter(Context context, List models, int columnNum) {
        super(context, models, columnNum);
    }

    //=======>操作主要交给下列方法
    protected View createItemView(int position, TemplateModel model) {
        TemplateItemView templateItemView = new TemplateItemView(getContext());
        View itemView = templateItemView.getItemView();
        itemView.setOnClickListener(this);
        int padding = KeyboardUtil.dpToPx(10f);
        itemView.setPadding(padding, 0, padding, 0);
        // Both bindItemView and onClick depend on this tag being the TemplateItemView.
        itemView.setTag(templateItemView);
        return itemView;
    }

    protected void bindItemView(View convertView, int position, TemplateModel model) {
        TemplateItemView templateItemView = (TemplateItemView) convertView.getTag();
        templateItemView.bindData(model);
    }

    @Override
    protected View newView(int position, Object o) {
        // DataAdapter passes raw objects, so the casts assume the list holds only TemplateModel
        // instances.
        return createItemView(position, (TemplateModel) o);
    }

    @Override
    protected void bindView(View view, int position, Object o) {
        bindItemView(view, position, (TemplateModel) o);
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if (obj instanceof TemplateItemView) {
            TemplateModel templateModel = ((TemplateItemView) obj).getModel();
            // Opens the template with the fixed argument 6 passed to WebViewActivity.open.
            WebViewActivity.open(getContext(), templateModel, 6);
        }
    }

}
