/*
 * Extends LinearLayout to draw dividers between children itself. The constructor reads the divider
 * drawable, the showDividers flags and the padding from a style named by a theme attribute. During
 * measuring, each child that should follow a divider gets its leading margin set to the divider's
 * size, which opens a gap. onDraw then paints the drawable into those gaps, along the axis that
 * matches the orientation. shouldDrawDividerAt decides both steps: only the middle flag produces
 * dividers, and never before the first visible child.
 */
package com.garlanex.app.store.ui.view.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * {@link android.widget.LinearLayout} that draws its own dividers between children,
 * configured from the divider, showDividers and dividerPadding theme attributes.
 */
class IcsLinearLayout extends LinearLayout {

    /**
     * These are bit values tested with bitwise AND against showDividers, so flags can be combined.
     */
    private static final int SHOW_DIVIDER_NONE      = 0;
    private static final int SHOW_DIVIDER_BEGINNING = 1;
    private static final int SHOW_DIVIDER_MIDDLE    = 2;

    /**
     * The order sets the indices the constructor reads: 0 divider, 1 showDividers, 2
     * dividerPadding.
     */
    private static final int[] LL = new int[]{
            android.R.attr.divider,
            android.R.attr.showDividers,
            android.R.attr.dividerPadding
    };

    /**
     * The one drawable is used for dividers in both orientations.
     */
    private Drawable dividerHorizontal;
    private int      dividerWidth;
    private int      dividerHeight;
    private int showDividers;
    private int      dividerPadding;

    public IcsLinearLayout(Context context, int themeAttr) {
        super(context);

        // With a null AttributeSet, the values come only from the style that themeAttr points to.
        TypedArray array = context.obtainStyledAttributes(null, LL, themeAttr, 0);
        setDividerDrawable(array.getDrawable(0));
        dividerPadding = array.getDimensionPixelSize(2, 0);
        showDividers = array.getInteger(1, SHOW_DIVIDER_NONE);
        array.recycle();
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // If the constructor's first call passes null, this returns early, so setWillNotDraw is
        // never called and the ViewGroup keeps its default of not drawing.
        if (divider == dividerHorizontal) {
            return;
        }
        dividerHorizontal = divider;
        if (divider != null) {
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // A non-null divider turns drawing on so onDraw runs; any change triggers relayout because
        // measuring depends on the divider size.
        setWillNotDraw(divider == null);
        requestLayout();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {

        final int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LayoutParams params = (LayoutParams) child.getLayoutParams();
        // Writes the divider size into the child's top or left margin, so the superclass measures
        // the child with room for the divider before it.
        if (shouldDrawDividerAt(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }

        final int count = getChildCount();
        if (index == count - 1 && shouldDrawDividerAt(count)) {
            if (orientation == VERTICAL) {
                params.bottomMargin = dividerHeight;
            } else {
                params.rightMargin = dividerWidth;
            }
        }

        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dividers are painted in onDraw, and children are drawn after it, so a child that
        // overlaps a gap paints over the divider.
        if (dividerHorizontal != null) {
            if (getOrientation() == VERTICAL) {
                drawVerticalDividers(canvas);
            } else {
                drawHorizontalDividers(canvas);
            }
        }

        super.onDraw(canvas);
    }

    private void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child == null || child.getVisibility() == GONE) {
                continue;
            }

            if (shouldDrawDividerAt(i)) {
                final LayoutParams params = (LayoutParams) child.getLayoutParams();
                // The topMargin equals dividerHeight from measuring, so a child at top 50 with a
                // 2px divider gets the divider drawn from 48 to 50.
                final int top = child.getTop() - params.topMargin;
                drawHorizontalDivider(canvas, top);
            }
        }
        if (shouldDrawDividerAt(count)) {
            final View child = getChildAt(count - 1);
            final int top;
            if (child == null) {
                // With no last child, the divider sits just above the bottom padding.
                top = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                top = child.getBottom();
            }
            drawHorizontalDivider(canvas, top);
        }
    }

    private void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child == null || child.getVisibility() == GONE) {
                continue;
            }

            if (shouldDrawDividerAt(i)) {
                final LayoutParams params = (LayoutParams) child.getLayoutParams();
                // This mirrors the vertical case: the divider fills the leftMargin gap set during
                // measuring.
                final int left = child.getLeft() - params.leftMargin;
                drawVerticalDivider(canvas, left);
            }
        }
        if (shouldDrawDividerAt(count)) {
            final View child = getChildAt(count - 1);
            final int left;
            if (child == null) {
                left = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                left = child.getRight();
            }
            drawVerticalDivider(canvas, left);
        }
    }

    private void drawHorizontalDivider(Canvas canvas, int top) {
        // The divider is inset by the padding plus dividerPadding on each side; a width of 300
        // with 10px side padding and 8px dividerPadding spans 18 to 282.
        dividerHorizontal.setBounds(getPaddingLeft() + dividerPadding, top,
                getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
        dividerHorizontal.draw(canvas);
    }

    private void drawVerticalDivider(Canvas canvas, int left) {
        // The divider is inset vertically by the top and bottom padding plus dividerPadding, and
        // is dividerWidth wide.
        dividerHorizontal.setBounds(left, getPaddingTop() + dividerPadding,
                left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
        dividerHorizontal.draw(canvas);
    }

    /**
     * index is the child that the divider would precede. With children A, B (gone) and C, index 2
     * finds A visible and returns true; if A is also gone it returns false, so the first visible
     * child never gets a divider.
     */
    private boolean shouldDrawDividerAt(int index) {
        if (index == 0 || index == getChildCount()) {
            // Never draw dividers at the start or end of the list.
            return false;
        } else if ((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
            // Find the previous non-gone view and if there's one, then draw a divider.
            for (int i = index - 1; i >= 0; i--) {
                if (getChildAt(i).getVisibility() != GONE) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
