package com.garlanex.app.store.holder;

/**
 * Holds checked and expanded flags for one item; both start false, and the one-argument
 * constructor sets only the expanded flag.
 */
public class CheckExpandState {
    private boolean mChecked;
    private boolean mExpanded;

    public CheckExpandState() {
    }

    public CheckExpandState(boolean expanded) {
        mExpanded = expanded;
    }

    public boolean getChecked() {
        return mChecked;
    }

    public void setChecked(boolean value) {
        mChecked = value;
    }

    public boolean getExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean value) {
        mExpanded = value;
    }
}
