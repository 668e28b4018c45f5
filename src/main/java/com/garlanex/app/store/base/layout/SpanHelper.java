/*
 * Span logic shared by the wrapper adapters. In a GridLayoutManager it installs a span lookup that
 * lets the wrapper size its own rows and hands every other row to whatever lookup was there
 * before. In a staggered grid it marks a row as full width.
 */
package com.garlanex.app.store.base.layout;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public class SpanHelper {

    /**
     * attach span lookup for adapter
     */
    public static void attachSpanLookup(final RecyclerView.Adapter adapter, RecyclerView recyclerView,
                                        final SpanSizeCallback callback) {
        // Attaching the inner adapter first lets it install its own lookup, which is then captured
        // as oldLookup, so stacked wrappers chain outer over inner.
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup oldLookup = gridLayoutManager.getSpanSizeLookup();

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Evaluated per position whenever the grid asks, so the result follows the
                    // adapter's current state.
                    return callback.getSpanSize(gridLayoutManager, oldLookup, position);
                }
            });

            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    /**
     * set full span for staggered grid layout
     */
    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        // A holder without layout params yet is left unchanged.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    /**
     * Callback for calculate span size
     */
    public interface SpanSizeCallback {
        public int getSpanSize(GridLayoutManager layoutManager,
                               GridLayoutManager.SpanSizeLookup oldLookup,
                               int position);
    }
}
