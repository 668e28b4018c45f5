package com.garlanex.app.model.createproject.pdata;

import java.util.List;

/**
 * One form of the project, saved in the project json's "form" list: its id, its title (the first
 * text of its page) and its fields.
 */
public class FormsModel {
    private String formid;
    private String title;
    private List<FormModel> fields;

    public String getFormid() {
        return formid;
    }

    public void setFormid(String formid) {
        this.formid = formid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<FormModel> getFields() {
        return fields;
    }

    public void setFields(List<FormModel> fields) {
        this.fields = fields;
    }
}
