/*
 * This is a read-only holder: with no setters and only the default constructor, each field stays
 * null unless something fills it directly. The getters return the fields as stored, snake_case
 * names included.
 */
package com.garlanex.app.store.model;

/**
 * A designer's public profile.
 */
public class DesignerInfo {
    private String designer_id;
    private String nickname;
    private String thumb;
    private String description;
    private String province;
    private String city;
    private String share_uri;

    public String getDesigner_id() {
        return designer_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDescription() {
        return description;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getShare_uri() {
        return share_uri;
    }
}
