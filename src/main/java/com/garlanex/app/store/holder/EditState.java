/*
 * Mutable state for one item: a title plus starred, selected and hidden flags. The two-argument
 * constructor sets only the title and starred flag; selected and hidden start false, and the
 * no-argument constructor leaves the title null.
 */
package com.garlanex.app.store.holder;

public class EditState {
    private String mTitle;
    private boolean mStarred;
    private boolean mSelected;
    private boolean mHidden;

    public EditState() {

    }

    public EditState(String title, boolean starred) {
        mTitle = title;
        mStarred = starred;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public boolean getStarred() {
        return mStarred;
    }

    public void setStarred(boolean starred) {
        this.mStarred = starred;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public boolean getHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        this.mHidden = hidden;
    }
}
