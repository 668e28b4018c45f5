/*
 * Mutable box for one enabled flag, set at construction and changeable later.
 */
package com.garlanex.app.store.holder;

public class EnabledHolder {
    private boolean mEnabled;

    public EnabledHolder(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean getEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }
}
