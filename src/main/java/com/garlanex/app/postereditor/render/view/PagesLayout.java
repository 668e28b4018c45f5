/*
 * Stacks PageRender children top to bottom, ordered by page index rather than by when they were
 * added. The pages list mirrors the PageRender children through onViewAdded and onViewRemoved and
 * also backs getChildAt, so onMeasure reads heights from it and onLayout sorts it in place before
 * placing pages.
 */
package com.garlanex.app.postereditor.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.postereditor.render.PageRender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PagesLayout extends ViewGroup {
    private List<PageRender> pages ;
    /**
     * Height of the last page measured; onLayout steps every page down by it, so placement assumes
     * one shared page height.
     */
    private int pageHeight;
    private int spacing;

    public PagesLayout(Context context) {
        this(context, null);
    }

    public PagesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = 0;                                                                                    // 间隔
        pages = new ArrayList<>();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        List<PageRender> sortedPages = sortByIndex(null);
        int offset = 0;
        for (int i = 0; i < sortedPages.size(); i++) {
            PageRender page = sortedPages.get(i);
            // Page i starts at i * (pageHeight + spacing): 800 px pages with 20 px spacing start
            // at 0, 820 and 1640.
            page.layout(0, offset, page.getMeasuredWidth(), page.getMeasuredHeight() + offset);
            offset += pageHeight + spacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Super sets the measured width from the spec; the height is replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Three 800 px pages with 20 px spacing sum to 2460 here, 2440 once the trailing spacing
        // is removed.
        int h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            pageHeight = page.getMeasuredHeight();
            h += pageHeight + spacing;
        }
        int measureHeight = h > 0 ? h - spacing : h;//When one or more pages, remove the trailing spacing
        setMeasuredDimension(getMeasuredWidth(), measureHeight);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

    }

    @Override
    public void onViewAdded(View child) {
        // 记录page的list
        if (child instanceof PageRender) {
            PageRender pageRender = (PageRender) child;
            pages.add(pageRender);
        }
        super.onViewAdded(child);
    }


    @Override
    public void onViewRemoved(View child) {
        pages.remove((PageRender) child);
        super.onViewRemoved(child);
    }


    /**
     * With null, sorts pages itself, so later getChildAt calls follow page index; a given list
     * gets the pages appended and is sorted instead. Ascending getIndex, and equal indexes keep
     * their relative order because Collections.sort is stable.
     */
    private List<PageRender> sortByIndex(List<PageRender> sorted) {
        if (sorted == null) {
            sorted = pages;
        } else {
            sorted.addAll(pages);
        }
        Collections.sort(sorted, new Comparator<PageRender>() {
            @Override
            public int compare(PageRender o1, PageRender o2) {
                return compareByIndex(o1, o2);
            }

            public int compareByIndex(PageRender render1, PageRender render2) {
                return render1 == render2 || render1.getIndex() == render2.getIndex() ? 0 : (render1.getIndex() > render2.getIndex() ? 1 : -1);
            }
        });
        return sorted;
    }

    @Override
    public View getChildAt(int index) {
        // Indexes the pages list, not the view's own child array.
        return pages.get(index);
    }

    public List<PageRender> getPageRenders(){
        return pages;
    }
}
