package com.garlanex.app.store.ui.view;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Asks for the next page when a NestedScrollView holding a list is scrolled down to its bottom.
 * Once a page is asked for, no other is until setLoading(false).
 */
public abstract class NestedScrollLoadMoreListener implements NestedScrollView.OnScrollChangeListener {

    private LinearLayoutManager layoutManager;
    private boolean enabled = true;
    private boolean loading;
    private int currentPage;

    public NestedScrollLoadMoreListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!enabled || loading || scrollY <= oldScrollY || v.getChildCount() == 0) {
            return;
        }
        int bottom = v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight();
        if (scrollY >= bottom && layoutManager.getItemCount() > 0) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int page);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
