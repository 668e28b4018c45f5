/*
 * Holds one page of template entries, each carrying an id, a title, a type and an avatar as
 * strings. No setters exist here, so getData returns null until the list is filled.
 */
package com.garlanex.app.store.model;

import java.util.List;

/**
 * One page of the templates the user bought.
 */
public class UserTemplatesModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String template_id;
        private String title;
        private String type;
        private String avatar;

        public String getTemplate_id() {
            return template_id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
