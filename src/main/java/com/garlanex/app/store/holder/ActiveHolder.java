/*
 * Mutable wrapper for one active flag, false unless set by constructor or setter.
 */
package com.garlanex.app.store.holder;

public class ActiveHolder {
    private boolean mActive;

    public ActiveHolder() {
    }

    public ActiveHolder(boolean value) {
        mActive = value;
    }

    public boolean getActive() {
        return mActive;
    }

    public void setActive(boolean value) {
        mActive = value;
    }
}
