/*
 * Adds a gap above list items after the first few and fills each gap with a drawable divider.
 * getItemOffsets reserves spacing pixels at the top of every child past index skipCount, and
 * onDraw paints the divider across the spacing pixels below each child from index skipCount on. As
 * a result, the divider under one child lands in the gap reserved above the next.
 */
package com.garlanex.app.designer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private Drawable divider;
    private int skipCount;

    public ListDividerDecoration(int spacing, Drawable divider, int skipCount) {
        this.spacing = spacing;
        this.divider = divider;
        this.skipCount = skipCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The index counts attached child views, not adapter positions; with skipCount 1, children
        // 0 and 1 get no offset and child 2 is the first to get a top gap.
        int pos = parent.indexOfChild(view);
        if (pos <= skipCount) {
            return;
        }
        //跳过前面的View，其余View顶部留出分隔线的绘制空间
        outRect.top = spacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //从第skipCount个子View开始，在其底部绘制分隔线
        for (int i = skipCount; i < parent.getChildCount(); ++i) {
            View view = parent.getChildAt(i);
            int left = view.getLeft();
            int top = view.getBottom();
            int right = view.getRight();
            int bottom = view.getBottom() + spacing;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
