/*
 * The object is built either by Gson from the topic JSON or by the four-argument constructor. Gson
 * reads searchText from search_text and every other field by its own name. The constructor sets
 * id, title, type and templates and leaves the rest null. The getters return the fields as stored.
 */
package com.garlanex.app.store.model;

import com.google.gson.annotations.SerializedName;
import com.garlanex.app.model.homepage.store.TemplateModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A store topic: a titled row of templates drawn from one template set, in the plain ("normal")
 * or the image style.
 */
public class StoreModel {
    private String id;
    private String title;
    private String description;
    private String type;
    private String thumb;
    private String template_set_id;
    private String show_style;
    @SerializedName("search_text")
    private String searchText;
    private List<TemplateModel> templates = new ArrayList<>();

    /**
     * Gson builds the object through this constructor, which runs the templates initializer, so a
     * topic without a templates key gets an empty list.
     */
    public StoreModel() {
    }

    public StoreModel(String id, String title, String type, List<TemplateModel> templates) {
        this.id = id;
        this.title = title;
        this.type = type;
        // The caller's list is kept as given, so passing null here makes getTemplates return null.
        this.templates = templates;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTemplate_set_id() {
        return template_set_id;
    }

    public String getShow_style() {
        return show_style;
    }

    public String getSearchText() {
        return searchText;
    }

    public List<TemplateModel> getTemplates() {
        return templates;
    }
}
