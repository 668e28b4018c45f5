/*
 * A ViewGroup that wraps its children into rows like text. onMeasure measures each child at its
 * natural size and fills FlowLine rows greedily, starting a new row when the next child plus
 * horizontalSpacing would pass the content width. onLayout then places the stored rows from top to
 * bottom. lines is rebuilt on every measure pass and read by the following layout pass, so layout
 * depends on measure having run first.
 */
package com.garlanex.app.view.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FlowLayout extends ViewGroup {

    private int horizontalSpacing = 25;
    private int verticalSpacing = 25;
    private ArrayList<FlowLine> lines = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        lines.clear();
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int width = selfWidth - getPaddingLeft() - getPaddingRight();
        FlowLine line = new FlowLine();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size
            // whatever the available width.
            child.measure(0, 0);

            // The first child of a row is always accepted, so a child wider than the content width
            // gets a row to itself.
            if (line.getViews().size() == 0) {
                line.addView(child);
            } else if (line.getWidth() + horizontalSpacing + child.getMeasuredWidth() > width) {
                lines.add(line);
                line = new FlowLine();
                line.addView(child);
            } else {
                line.addView(child);

            }
            // The open row is stored after the last child. With no children, lines stays empty and
            // the height is just the vertical padding.
            if (i == getChildCount() - 1) {
                lines.add(line);
            }
        }
        int selfHeight = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < lines.size(); i++) {
            selfHeight += lines.get(i).getHeight();
        }
        // Spacing goes only between rows; two rows of 40 give 40 + 40 + 25 = 105, plus padding.
        selfHeight += Math.max(0, lines.size() - 1) * verticalSpacing;
        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < lines.size(); i++) {
            FlowLine line = lines.get(i);
            if (i > 0) {
                top += lines.get(i - 1).getHeight() + verticalSpacing;
            }
            int avg = 0;
            if (line.getViews().size() > 0) {
                avg = getRemainingWidth(line) / line.getViews().size();
            }
            for (int j = 0; j < line.getViews().size(); j++) {
                View child = line.getViews().get(j);
                int sw = MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY);
                child.measure(sw, 0);
                if (j == 0) {
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                } else {
                    View lastChild = line.getViews().get(j - 1);
                    int childLeft = lastChild.getRight() + horizontalSpacing;
                    // Later children take the top and bottom of the child before them, so every
                    // view in a row gets the first child's height. The next row still starts below
                    // the tallest child.
                    child.layout(childLeft, lastChild.getTop(),
                            childLeft + child.getMeasuredWidth(), lastChild.getBottom());
                }
            }
        }
    }

    /**
     * Content width left over after the row's children and the gaps between them.
     */
    private int getRemainingWidth(FlowLine line) {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - line.getWidth();
    }

    class FlowLine {
        private ArrayList<View> views = new ArrayList<>();
        private int height;
        private int width;

        /**
         * A view already in the row is ignored. width sums the children plus one horizontalSpacing
         * between each pair, and height keeps the tallest child.
         */
        public void addView(View child) {
            if (!views.contains(child)) {
                views.add(child);
                if (views.size() == 1) {
                    width = child.getMeasuredWidth();
                } else {
                    width += horizontalSpacing + child.getMeasuredWidth();
                }
                height = Math.max(height, child.getMeasuredHeight());
            }
        }

        public ArrayList<View> getViews() {
            return views;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
