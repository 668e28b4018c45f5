/*
 * Holds a template's status and update flags, which Gson reads from JSON. A key missing from the
 * JSON leaves its flag false.
 */
package com.garlanex.app.model.homepage.store;

import com.google.gson.annotations.SerializedName;

public class TemplateState {

    @SerializedName(value = "status")
    private boolean mStatus;

    @SerializedName(value = "update")
    private boolean mUpdate;

    public boolean ismStatus() {
        return mStatus;
    }

    public void setmStatus(boolean mStatus) {
        this.mStatus = mStatus;
    }

    public boolean ismUpdate() {
        return mUpdate;
    }

    public void setmUpdate(boolean mUpdate) {
        this.mUpdate = mUpdate;
    }
}
