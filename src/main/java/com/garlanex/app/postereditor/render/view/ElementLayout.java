/*
 * Hosts the editor's element views and controls the order they paint in. Only ElementRender
 * children are kept, and they are painted from lowest to highest zIndex, with equal values keeping
 * their add order. Adding or removing a child marks the order dirty, and buildChildrenOrder
 * re-sorts lazily for both dispatchDraw and getChildDrawingOrder, recording each child's real
 * index by view id. The layout positions nothing itself, and a registered touch listener may take
 * events before any child sees them.
 */
package com.garlanex.app.postereditor.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.postereditor.render.ElementRender;
import com.garlanex.app.postereditor.utils.CommonUtil;
import com.garlanex.app.util.AppConfig;
import com.garlanex.app.util.log.Logger;

import java.util.ArrayList;

public class ElementLayout extends ViewGroup {

    public static final String TAG = "ElementLayout";

    /**
     * Compile-time switch; while true, the constructor enables custom drawing order and unclipped
     * children, and the sort is used.
     */
    private static final boolean ZORDER_ENABLED = true;

    /**
     * Maps a child's view id to its index in the child array, refilled by every sort.
     */
    private SparseIntArray childDrawingOrder;

    private View.OnTouchListener dispatchTouchListener;

    /**
     * Set by invalidateOrder; cleared only when the shared renders list is rebuilt.
     */
    private boolean orderDirty;

    private final ArrayList<ElementRender> renders = new ArrayList<ElementRender>();

    public ElementLayout(Context context) {
        super(context);
        orderDirty = true;
        if (ZORDER_ENABLED) {
            setChildrenDrawingOrderEnabled(true);
            setClipChildren(false);
        }
    }

    public void setOnDispatchTouchListener(OnTouchListener listener) {
        dispatchTouchListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Intentionally empty: children are not laid out here.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();

        // Children are measured, but their sizes do not feed into this layout's size, which comes
        // only from padding and the suggested minimum, resolved against the parent's specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = 0;
        int maxHeight = 0;
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // Check against our minimum height and width
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, 0),
                resolveSizeAndState(maxHeight, heightMeasureSpec, 0));
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new ElementLayoutParams(0, 0);
    }

    @Override
    protected LayoutParams generateLayoutParams(
            LayoutParams p) {
        // Only width, height and, for margin params, the left and top margins are copied; other
        // margins are dropped.
        LayoutParams layoutParams = new ElementLayoutParams(p.width, p.height);
        if (p instanceof MarginLayoutParams){
            ((ElementLayoutParams) layoutParams).leftMargin = ((MarginLayoutParams) p).leftMargin;
            ((ElementLayoutParams) layoutParams).topMargin = ((MarginLayoutParams) p).topMargin;
        }
        return layoutParams;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        // Falls back to default order with one or no sorted child, or before any sort has filled
        // childDrawingOrder.
        if (!ZORDER_ENABLED || renders == null || renders.size() <= 1 || childDrawingOrder == null) {
            return super.getChildDrawingOrder(childCount, index);
        }
        ArrayList<ElementRender> list = renders;
        if (orderDirty) {
            list = buildChildrenOrder(null);
        }
        if (list != null) {
            View view = list.get(index);
            // Turns a sorted position into the child's real index via its id: children A (z 2) and
            // B (z 1) sort to [B, A], so position 0 returns 1.
            return childDrawingOrder.get(view.getId());
        }
        return super.getChildDrawingOrder(childCount, index);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchListener != null && dispatchTouchListener.onTouch(this, ev)) {
            // Once the listener consumes an event, the parent is asked not to intercept the rest
            // of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            Log.i(TAG, "dispatchTouchEvent:0");
            return true;
        }
        Log.i(TAG, "dispatchTouchEvent:1");
        try {
            return super.dispatchTouchEvent(ev);
        } catch (NullPointerException e) {
            // A NullPointerException from normal dispatch is logged and the event reported as
            // unhandled.
            Logger.error(TAG, "dispatchTouchEvent", e);
        }
        return false;
    }


    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        invalidateOrder();
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Views that are not ElementRender are dropped without error.
        if (child instanceof ElementRender) {
            super.addView(child, index, params);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        invalidateOrder();
    }

    /**
     * Fills list, or the shared renders when null, in ascending zIndex and refreshes
     * childDrawingOrder; returns null when there are no children.
     */
    private ArrayList<ElementRender> buildChildrenOrder(ArrayList<ElementRender> list) {
        if (list == null) {
            list = renders;
        }

        if (orderDirty || list == null || list.size() <= 0) {
            final int count = getChildCount();
            if (count == 0) {
                if (list != null) {
                    list.clear();
                }
                // Only a rebuild of the shared list clears the dirty flag; a throwaway list leaves
                // it set.
                if (list == renders) {
                    orderDirty = false;
                }
                return null;
            }
            if (list == null) {
                list = new ArrayList<>(count);
            } else {
                list.ensureCapacity(count);
            }

            if (childDrawingOrder == null) {
                childDrawingOrder = new SparseIntArray(count);
            }else {
                childDrawingOrder.clear();
            }

            list.clear();
            for (int i = 0 ; i < count; i++) {
                View view = getChildAt(i);
                if (view instanceof ElementRender) {

                    // save the real order
                    childDrawingOrder.put(view.getId(), i);

                    ElementRender render = (ElementRender) view;
                    float zIndex = render.getZIndex();
                    // Insertion sort stepping back past strictly greater zIndex values, so ties
                    // keep child order: A, B, C with z 2, 1, 1 give [A], then [B, A], then [B, C,
                    // A].
                    int index = i;
                    while (index > 0 && (list.get(index - 1)).getZIndex() > zIndex) {
                        index--;
                    }
                    list.add(index, render);
                }
            }
            if (list == renders) {
                orderDirty = false;
            }
        }
        return list;
    }



    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() == 0) {
            return;
        }
        CommonUtil.noOp();
        // On the init thread the shared renders list is sorted and kept; any other thread sorts
        // into a fresh list, leaving renders and the dirty flag as they are.
        ArrayList<ElementRender> renders = buildChildrenOrder(AppConfig.getInstance().getInitThread() == Thread.currentThread() ? null : new ArrayList<ElementRender>());
        CommonUtil.placeholderFloat("dispatchDraw:buildChildrenOrder ");

        CommonUtil.noOp();
        if (renders != null) {

            // Clip to padding.
            int saveCount = canvas.save();
            canvas.clipRect(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight()
                            - getPaddingBottom());

            int count = renders.size();

            final long drawingTime = getDrawingTime();
            for (int i = 0; i < count; i++) {
                ElementRender render = renders.get(i);
                // Shadow is drawn before the child itself
                if (render.isFrozen()) {
                    // A frozen render's box shadow is drawn first, in its own layer on hardware
                    // canvases, under the same translate, rotation and scale about the pivot as
                    // the view, so it lines up with the child drawn next.
                    int shadowCount = canvas.isHardwareAccelerated() ? canvas.saveLayer(null, null, 2) : canvas.save();

                    canvas.translate(render.getX(), render.getY());
                    canvas.rotate(render.getRotation(), render.getPivotX(), render.getPivotY());
                    canvas.scale(render.getScaleX(), render.getScaleY(), render.getPivotX(), render.getPivotY());
                    render.drawBoxShadow(canvas);
                    canvas.restoreToCount(shadowCount);
                }
                drawChild(canvas, render, drawingTime);
            }
            CommonUtil.placeholderFloat("dispatchDraw:");
            canvas.restoreToCount(saveCount);
        }
    }

    public void invalidateOrder() {
        if (ZORDER_ENABLED) {
            orderDirty = true;
            // Off the main thread only the flag is set; no redraw is requested.
            if (Thread.currentThread() == Looper.getMainLooper().getThread())
            postInvalidate();
        }
    }

    public static class ElementLayoutParams extends LayoutParams {
        public ElementLayoutParams(int width, int height) {
            super(width, height);
        }

        public int leftMargin;
        public int topMargin;
    }
}
