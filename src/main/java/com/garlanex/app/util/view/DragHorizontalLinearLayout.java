/*
 * Horizontal layout whose children can be reordered by long-pressing and dragging. A long press
 * hands every current child to a DragManager, which reports drag events back through
 * OnDragsListener. Each time the shadow enters another child, the dragged view is moved to that
 * child's position, and an optional OnDragListener hears the old and new indices. A drop reports
 * the final index.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garlanex.app.util.system.ViewBitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class DragHorizontalLinearLayout extends LinearLayout implements View.OnLongClickListener,DragManager.OnDragsListener {
    private DragManager mDragManager = null;
    private int mDragIndex = -1;
    private View mDragView = null;
    private OnDragListener mOnDragListener = null;

    public DragHorizontalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragManager = new DragManager();
        mDragManager.setDragEventListener(this);

    }

    @Override
    public void addView(@NonNull View child) {
        // Only children added through this one-argument overload become draggable.
        child.setOnLongClickListener(this);
        super.addView(child);
    }

    @Override
    public boolean onLongClick(View v) {
        mDragManager.startDrags(v,getAllChildren(),"you",ViewBitmapUtil.createBitmap(v));
        // The original view is hidden while its shadow is dragged. onDragOutView makes it opaque
        // again on drop, and onDragEnd when the drag ends anywhere.
        v.setAlpha(0f);
        mDragView = v;
        // The index recorded here is the start position passed to the first onDragEnter.
        mDragIndex = indexOfChild(mDragView);
        return false;
    }

    public void setOnDragListener(OnDragListener onDragListener){
        this.mOnDragListener = onDragListener;
    }


    /**
     * Returns a snapshot of the current children, so DragManager registers its listener on each of
     * them.
     */
    public List<View> getAllChildren(){
        List<View> views = new ArrayList<>();
        for(int i=0;i<getChildCount();i++){
            views.add(getChildAt(i));
        }
        return views;
    }
    @Override
    public void onDragStart(View v) {

    }

    @Override
    public void onDragEnterView(View v) {
        if(mDragView != v){
            // The index is read before the dragged view is removed. Example: with children A,B,C
            // and A at 0 being dragged, entering C gives index 2. The listener gets (0,2), A is
            // removed leaving B,C, then reinserted at 2 giving B,C,A, and mDragIndex becomes 2.
            int index = indexOfChild(v);
            if(mOnDragListener != null){
                mOnDragListener.onDragEnter(mDragIndex,index);
            }
            removeView(mDragView);
            addView(mDragView,index);
            mDragIndex = index;
        }
    }

    @Override
    public void onDragInView(View v) {
    }

    @Override
    public void onDragExitView(View v, DragEvent event) {
    }

    @Override
    public void onDragOutView(View v, DragEvent event) {
        if(mOnDragListener != null){
            mOnDragListener.onDragEnd(mDragIndex);
        }
        mDragView.setAlpha(1f);
    }

    @Override
    public void onDragEnd(View v, DragEvent event) {
        mDragView.setAlpha(1f);
    }
    public interface OnDragListener{
        void onDragEnter(int start,int end);

        void onDragEnd(int index);
    }
}
