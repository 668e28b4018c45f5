/*
 * Turns the tag choices held in TagStyleRepository into request headers for a HotTemplateMission
 * and passes the loaded template pages to an OnFilterChangeListener. getSelectedTags builds the
 * list of chosen tags once from the repository and caches it. refresh rebuilds the headers from
 * that list and fetches the first page, and loadMore fetches the next one. removeTag edits the
 * cached list, so the next refresh filters without that tag.
 */
package com.garlanex.app.store.presenter;

import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.base.request.ListDataMission;
import com.garlanex.app.store.data.HotTemplateMission;
import com.garlanex.app.store.model.TagStyleModel;
import com.garlanex.app.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemplateFilterPresenter {
    private final String type;
    /**
     * 0 when no price tag is selected, 1 for the first price tag and 2 for the second; only
     * getSelectedTags sets it.
     */
    int selectedPriceIndex = 0;
    private TagStyleRepository tagRepository;
    /**
     * Cached selection: null until getSelectedTags first runs, then reused as it is, so later
     * changes in the repository are not picked up.
     */
    private ArrayList<TagStyleModel.TagModel> selectedTags;
    private HotTemplateMission templateLoader = null;
    private OnFilterChangeListener listener;

    public TemplateFilterPresenter(String type, OnFilterChangeListener listener) {
        this.type = type;
        this.listener = listener;
        tagRepository = TagStyleRepository.getInstance(this.type);
        templateLoader = new HotTemplateMission(new ListDataMission.ListCallback<TemplateModel>() {
            @Override
            public void onDataLoaded(List<TemplateModel> data) {
                // A null page goes to onTemplatesLoaded(null). An empty page goes to onFilterEmpty, and any
                // other page goes to onTemplatesLoaded.
                if (data != null) {
                    if (data.isEmpty()) {
                        TemplateFilterPresenter.this.listener.onFilterEmpty();
                    } else {
                        TemplateFilterPresenter.this.listener.onTemplatesLoaded(data);
                    }
                } else {
                    TemplateFilterPresenter.this.listener.onTemplatesLoaded(null);
                }
            }

            @Override
            public void onListLoadFailed(String errorMessage) {

            }
        }, new ListDataMission.ListMoreCallback<TemplateModel>() {
            @Override
            public void onMoreDataLoaded(List<TemplateModel> data) {
                TemplateFilterPresenter.this.listener.onMoreTemplatesLoaded(data);
            }

            @Override
            public void onLoadFailed(String errorMessage) {
                // A failed load of more templates reports null to the same listener method that a
                // successful one uses.
                TemplateFilterPresenter.this.listener.onMoreTemplatesLoaded(null);
            }
        });


    }

    public void refresh() {
        applyFilterParams();
        templateLoader.getData();
    }

    public void loadMore() {
        templateLoader.loadMoreData();
    }

    public List<TagStyleModel.TagModel> getSelectedTags() {
        if (selectedTags != null) return selectedTags;

        List<TagStyleModel> totalTags = tagRepository.getTags();
        selectedTags = new ArrayList<>();
        // With no tags in the repository yet, an empty list is cached and returned.
        if (totalTags == null) return selectedTags;
        for (TagStyleModel tm : totalTags) {
            // The price group must hold at least two tags. Only one of them is taken, the first if
            // both are selected, and it is put at the front of the list.
            if (tm.isPrice()) {
                List<TagStyleModel.TagModel> priceTags = tm.getTotalList();
                // 选择之后是单个价格标签
                if (priceTags.get(0).isSelected()) {
                    selectedPriceIndex = 1;
                    selectedTags.add(0, priceTags.get(0));
                } else if (priceTags.get(1).isSelected()) {
                    selectedPriceIndex = 2;
                    selectedTags.add(0, priceTags.get(1));
                }
                continue;
            }
            List<TagStyleModel.TagModel> subTotal = tm.getTotalList();
            for (TagStyleModel.TagModel tt : subTotal) {
                // Selected tags other than a group's total entry are kept, in group order.
                if (tt.isSelected() && !tt.isTotal()) {
                    selectedTags.add(tt);
                }
            }
        }

        return selectedTags;
    }

    private void applyFilterParams() {
        if (selectedTags == null) getSelectedTags();
        Map<String, String> headers = templateLoader.getHeader();
        // The old filter headers are removed first, so a tag dropped since the last refresh no
        // longer filters.
        headers.remove("price");
        headers.remove("filter_industry");
        headers.remove("filter_function");
        headers.remove("filter_style");
        headers.remove("filter_color");
        headers.put("type", type);
        for (TagStyleModel.TagModel model : selectedTags) {
            if (model.isSelected()) {
                // Parent ids come in pairs for each filter key, and when several tags map to one
                // key the last one in the list wins. Example: tags with parent ids 4 and then 11
                // both write filter_industry, and the alias of the second one stays.
                switch (model.getParent_id()) {

                    case 4:
                    case 11:
                        headers.put("filter_industry", model.getAlias());

                        break;
                    case 5:
                    case 12:
                        headers.put("filter_function", model.getAlias());
                        break;
                    case 6:
                    case 13:

                        headers.put("filter_style", model.getAlias());

                        break;
                    case 7:
                    case 14:
                        headers.put("filter_color", model.getAlias());
                        break;
                    // 9999 is the price group added by TagStyleRepository: id 1 sends price
                    // "charge" and id 2 sends "free".
                    case 9999:
                        if (model.getId() == 1) {
                            headers.put("price", "charge");
                        } else if (model.getId() == 2) {
                            headers.put("price", "free");
                        }
                        break;
                    default:
                        break;
                }

            }
        }

        // The tags header is set from result without its last character when result is not empty,
        // and removed otherwise.
        String result = "";
        if (StringUtil.isNotEmpty(result)) {
            headers.put("tags", result.substring(0, result.length() - 1));
        } else {
            headers.remove("tags");
        }
    }

    public void removeTag(int position) {
        // The shared tag model is deselected as well as removed, so the repository's copy matches.
        // getSelectedTags must have run first, and position must index that list.
        selectedTags.get(position).setSelected(false);
        selectedTags.remove(position);
    }


    public interface OnFilterChangeListener {
        void onFilterEmpty();

        void onTemplatesLoaded(List<TemplateModel> data);

        void onMoreTemplatesLoaded(List<TemplateModel> data);

    }
}
