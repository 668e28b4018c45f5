/*
 * Holds one recommendation group that Gson reads from JSON: its id, its title, a per_num count and
 * the template_list entries, each kept as a RecommendTemplateModel. The getters and setters pass
 * values straight through.
 */
package com.garlanex.app.model.homepage.store;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendModel {

    private int id;

    @SerializedName(value = "title")
    private String mTitle;

    /**
     * Read from the JSON key per_num; if the key is absent, the field keeps its default of 0.
     */
    @SerializedName(value = "per_num")
    private int perNum;

    public int getPerNum() {
        return perNum;
    }

    public void setPerNum(int perNum) {
        this.perNum = perNum;
    }

    @SerializedName(value = "template_list")
    private List<RecommendTemplateModel> mTemplates;

    public List<RecommendTemplateModel> getTemplates() {
        return mTemplates;
    }

    public void setTemplates(List<RecommendTemplateModel> mTemplates) {
        this.mTemplates = mTemplates;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
