/*
 * Mutable box for one visible flag, set at construction and changeable later.
 */
package com.garlanex.app.store.holder;

public class VisibleHolder {
    private boolean mVisible;

    public VisibleHolder(boolean visible) {
        mVisible = visible;
    }

    public boolean getVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        this.mVisible = visible;
    }
}
