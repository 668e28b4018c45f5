/*
 * Holds the Gson-bound data of a form push, read from the keys id, title and event_id.
 * HandlePushUtil reads the title and event id to open the report screen, and it never reads the
 * form id.
 */
package com.garlanex.app.model.push;

import com.google.gson.annotations.SerializedName;

public class PushFormData {
    @SerializedName(value = "id")
    private String mFormId;
    @SerializedName(value = "title")
    private String mTitle;
    @SerializedName(value = "event_id")
    private String eventId;

    public String getFormId() {
        return mFormId;
    }

    public void setFormId(String mFormId) {
        this.mFormId = mFormId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
