// Stand-in for hongyang's TagAdapter: the tags of a TagFlowLayout and the view of each.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> mTags;
    private TagFlowLayout mLayout;

    public TagAdapter(List<T> tags) {
        mTags = tags;
    }

    public int getCount() {
        return mTags == null ? 0 : mTags.size();
    }

    public T getItem(int position) {
        return mTags.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Rebuilds the tag views of the layout showing this adapter.
     */
    public void notifyDataChanged() {
        if (mLayout != null) {
            mLayout.rebuild();
        }
    }

    void attach(TagFlowLayout layout) {
        mLayout = layout;
    }
}
