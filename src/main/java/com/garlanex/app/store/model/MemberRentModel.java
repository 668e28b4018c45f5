package com.garlanex.app.store.model;

/**
 * A template the user rents through the membership.
 */
public class MemberRentModel {
    private String template_id;
    private String title;
    private String avatar;

    public String getTemplate_id() {
        return template_id;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }
}
