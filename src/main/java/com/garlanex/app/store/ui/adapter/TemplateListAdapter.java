/*
 * Fills a list or grid of TemplateModel cells through MakaBaseAdapter's newView and bindView
 * hooks, and handles item clicks on the same adapter. A click always records a statistics event
 * first. A valid position then either returns the chosen template to the calling activity or opens
 * TemplatePreviewActivity, depending on pickMode. The setters for search mode and sources only
 * change which statistics events and parameters are recorded, so they should be called before
 * clicks are expected.
 */
package com.garlanex.app.store.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.ui.activity.TemplatePreviewActivity;
import com.garlanex.app.store.ui.view.TemplateItemView;
import com.garlanex.app.util.StatUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模版列表Adapter
 */
public class TemplateListAdapter extends MakaBaseAdapter<TemplateModel> implements AdapterView.OnItemClickListener {

    private boolean pickMode = false;   // 预览或选择模式，false为预览，true为选择

    private boolean searchMode;     // 是否是搜索模式
    private String detailSource;    // 点击模版详情事件所对应的来源
    private String topicSource;     // 会场页面 点击更多事件所对应的来源
    private String category;         // 模板种类分类
    /**
     * Passed unchanged to each TemplateItemView; it stays 0 when the three-argument constructor is
     * used.
     */
    private int viewStyle;

    public TemplateListAdapter(Context context, boolean pickMode, String category) {
        super(context);
        this.pickMode = pickMode;
        this.category = category;
    }

    public TemplateListAdapter(Context context, boolean pickMode, String category, int style) {
        super(context);
        this.pickMode = pickMode;
        this.category = category;
        this.viewStyle = style;
    }


    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setTopicSource(String source) {
        topicSource = source;
    }

    public void setDetailSource(String source) {
        detailSource = source;
    }

    @Override
    protected void bindView(View view, int i, TemplateModel templateModel) {
        // Depends on newView having stored the TemplateItemView as the root view's tag.
        final TemplateItemView itemView = (TemplateItemView) view.getTag();
        itemView.bindModel(templateModel);
    }

    @Override
    protected View newView(int i, TemplateModel templateModel, ViewGroup viewGroup) {
        // A fresh TemplateItemView is created per new row, and its root view is what the list
        // displays.
        TemplateItemView itemView = new TemplateItemView(context, category, viewStyle);
        itemView.getView().setTag(itemView);
        return itemView.getView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs before the bounds check, so the event is recorded even when the position turns out
        // to be invalid.
        trackMoreClick();
        // The context must be an Activity, since both branches need one for setResult/finish or
        // for starting the preview.
        Activity activity = (Activity) context;
        List<TemplateModel> templateModels = getItems();

        // Accepts only positions 0 to size-1 of a non-null list; any other click does nothing
        // beyond the statistics event.
        if (templateModels != null && position >= 0 && position <= templateModels.size() - 1) {
            TemplateModel templateModel = templateModels.get(position);
            if (pickMode) {
                // The template is added to the activity's own launching intent, which is then
                // returned as the RESULT_OK data under the key "Template".
                Intent intent = activity.getIntent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("Template", templateModel);
                intent.putExtras(bundle);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                TemplatePreviewActivity.start((Activity) context, templateModel);
                trackDetailClick();
            }
        }
    }

    private void trackDetailClick() {
        Map<String, String> params = new HashMap<>();
        params.put("类别", category);
        params.put("来源", detailSource);
        // The source may be null if setDetailSource was never called.
        StatUtil.recordClickWithParams("NEW_STORE_TEMPLATE_DETAIL_ACTIVE", params);
    }

    private void trackMoreClick() {
        // Search results for "maka" and "poster" each get their own parameterless event, and every
        // other case, including search with another category, falls to the topic event.
        if (searchMode && "maka".equals(category)) {
            StatUtil.recordClick("NEW_STORE_SEARCH_RESULTS_H5_MORE_RESULTS_TEMPLATE_CLICK");
        } else if (searchMode && "poster".equals(category)) {
            StatUtil.recordClick("NEW_STORE_SEARCH_RESULTS_POSTER_MORE_RESULTS_TEMPLATE_CLICK");
        } else {
            Map<String, String> params = new HashMap<>();
            // Any category other than "poster" is labelled H5 here.
            params.put("类别", "poster".equals(category) ? "海报" : "H5");
            params.put("来源", topicSource);
            StatUtil.recordClickWithParams("NEW_STORE_TOPIC_MORE_RESTLATE_TEMPLATE_CLICK", params);
        }
    }
}
