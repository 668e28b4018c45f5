/*
 * A HorizontalScrollView that registers itself as its own hierarchy-change listener, with empty
 * callbacks, and passes addView calls straight to the superclass.
 */
package com.garlanex.app.view.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class HScrollView extends HorizontalScrollView implements ViewGroup.OnHierarchyChangeListener {
    public HScrollView(Context context) {
        super(context);
        init();
    }

    public HScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The view holds only one OnHierarchyChangeListener, so setting another one on it later
        // replaces this one.
        setOnHierarchyChangeListener(this);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {

    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }
}
