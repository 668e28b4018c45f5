package com.garlanex.app.store.model;

/**
 * A store banner or icon. type is "maka", "poster", "link" or "category" (see BannerRouter).
 */
public class BannerModel {
    private String title;
    private String thumb;
    private String type;
    private String url;
    private String template_set_id;

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTemplate_set_id() {
        return template_set_id;
    }
}
