/*
 * Holds one process-wide cache of tag style groups for template filtering, fetched with a
 * TagStyleMission and handed to a single TagLoadCallback. getInstance creates the instance on
 * first use, and later calls return it whatever type they pass until release clears it. loadTags
 * answers from the cache when it is present. Otherwise it fetches, appends a price group to the
 * result and caches it. A callback must be set before loadTags, since both paths call it.
 */
package com.garlanex.app.store.presenter;

import android.support.annotation.NonNull;

import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.data.TagStyleMission;
import com.garlanex.app.store.model.TagStyleModel;

import java.util.ArrayList;
import java.util.List;

public class TagStyleRepository {
    private static TagStyleRepository instance;
    TagStyleMission loader;
    private List<TagStyleModel> cachedTags;
    private String templateType;
    private TagLoadCallback callback;

    /**
     * On a new instance templateType is null, so this branch always runs and records the type.
     */
    private TagStyleRepository(String type) {
        if (this.templateType == null || !this.templateType.equals(type)) {
            this.templateType = type;
            this.cachedTags = null;
            loader = null;
            callback = null;
        }

    }

    public static TagStyleRepository getInstance(String type) {
        if (instance == null)
            synchronized (TagStyleRepository.class) {
                if (instance == null)
                    instance = new TagStyleRepository(type);
            }
        return instance;
    }

    public void release() {
        this.callback = null;
        if (loader != null)
            loader.cancel();
        instance = null;
    }

    /**
     * Copies the given tags into the cache and replaces any earlier contents, so later loadTags
     * calls skip the network.
     */
    public void cacheTags(List<TagStyleModel> tags) {
        if (cachedTags != null) {
            cachedTags.clear();
            cachedTags.addAll(tags);
        } else {
            cachedTags = new ArrayList<>();
            cachedTags.addAll(tags);
        }

    }

    public void setCallback(TagLoadCallback callback) {
        this.callback = callback;
    }

    public void loadTags() {
        if (cachedTags != null) {
            this.callback.onTagsLoaded(cachedTags);
        } else {
            if (loader != null)
                loader.cancel();
            // Any earlier fetch is cancelled before a new loader replaces it.
            loader = new TagStyleMission(new BaseDataMission.DataCallback<List<TagStyleModel>>() {
                @Override
                public void onDataLoaded(List<TagStyleModel> data) {
                    if (data == null || data.isEmpty()) {
                        callback.onTagsError("数据为空");

                    } else {
                        cachedTags = appendPriceTag(data);
                        if (cachedTags == null)
                            callback.onTagsError("数据解析错误");
                        else
                            callback.onTagsLoaded(cachedTags);
                    }
                }

                @Override
                public void onLoadFailed(String errorMessage) {
                    callback.onTagsError(errorMessage);
                }
            });

            // The template type goes into the request header, so the tags are fetched for the type
            // given when the instance was created.
            loader.getmHeader().put("template_type", templateType);
            loader.getData();
        }
    }

    public List<TagStyleModel> getTags() {
        return (cachedTags == null) ? null : cachedTags;
    }


    private List<TagStyleModel> appendPriceTag(List<TagStyleModel> data) {
        // Appends to the loaded list itself and returns that same list.
        data.add(createPriceTag());
        return data;
    }

    @NonNull
    private TagStyleModel createPriceTag() {
        List<TagStyleModel.TagModel> tags = new ArrayList<>();
        // Parent id 9999 and ids 1 and 2 are what TemplateFilterPresenter maps to the price header
        // values "charge" and "free".
        tags.add(new TagStyleModel.TagModel(1, 9999, "付费", null, null, false));
        tags.add(new TagStyleModel.TagModel(2, 9999, "免费", null, null, false));
        return new TagStyleModel(9999, "价格", tags, false, true);
    }

    public interface TagLoadCallback {
        void onTagsLoaded(List<TagStyleModel> data);

        void onTagsError(String errorMessage);
    }


}
