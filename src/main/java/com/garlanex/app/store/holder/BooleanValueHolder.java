/*
 * Mutable box for a single boolean, set at construction and changeable later.
 */
package com.garlanex.app.store.holder;

public class BooleanValueHolder {
    private boolean mValue;

    public BooleanValueHolder(boolean value) {
        mValue = value;
    }

    public boolean getValue() {
        return mValue;
    }

    public void setValue(boolean value) {
        this.mValue = value;
    }
}
