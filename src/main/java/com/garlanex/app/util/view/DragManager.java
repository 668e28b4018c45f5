/*
 * Runs a drag-and-drop session for a view and turns the platform drag events into calls on one
 * OnDragsListener. startDrags registers a single shared DragEventListener on every candidate view.
 * startDrag then builds plain-text ClipData and starts the drag with a shadow drawn from the given
 * bitmap. The shared listener forwards each event type to the matching callback and does nothing
 * until setDragEventListener has supplied a listener. Because the listener and its flags are
 * shared by all registered views, state such as mDragStarted spans the whole session rather than
 * one view.
 */
package com.garlanex.app.util.view;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;

import com.garlanex.app.util.data.KeyValueCache;
import com.garlanex.app.util.system.ViewBitmapUtil;

import java.util.List;

public class DragManager {

    private DragEventListener mDragEventListener = new DragEventListener();
    private View mView = null;
    private OnDragsListener mOnDragsListener = null;
    /**
     * Cleared whenever any registered view reports ACTION_DRAG_EXITED; the shadow is only drawn
     * while it is true.
     */
    private boolean isStopDrag = false;
    private boolean isAddListener = true;
    private Drawable shadow;

    public void startDrags(View view, KeyValueCache<Integer,View> views,String labels,Bitmap bitmap) {
        for (int i=0;i<views.size();i++){
            // Keys 0 to size minus 1 are read in turn; null entries are skipped.
            if (views.get(i) != null) {
                views.get(i).setOnDragListener(mDragEventListener);
            }
        }
        startDrag(view,labels,bitmap);
    }

    public void startDrags(View view,List<View> views,String labels,Bitmap bitmap) {
        for (int i=0;i<views.size();i++){
            views.get(i).setOnDragListener(mDragEventListener);
        }
        startDrag(view,labels,bitmap);
    }

    public DragEventListener getOnDragsListener(){
        return mDragEventListener;
    }

    /**
     * 通过drag过程的几种监听结果返回
     */
    public void setDragEventListener(OnDragsListener onDragsListener){
        this.mOnDragsListener = onDragsListener;
    }

    class DragEventListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View view, DragEvent event) {

            boolean result = false;

            final int action = event.getAction();

            if(mOnDragsListener !=null)
            switch (action) {

                case DragEvent.ACTION_DRAG_STARTED:

                    // The clip built in startDrag always carries text/plain, so drags started here
                    // pass. Returning false for other drags means the view is not sent further
                    // events for them.
                    if (event.getClipDescription()
                            .hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        mOnDragsListener.onDragStart(view);
                        mDragStarted = true;
                        result = true;
                    }

                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    mOnDragsListener.onDragEnterView(view);
                    result = true;
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    isStopDrag = false;
                    mOnDragsListener.onDragExitView(view,event);
                    result = true;
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    // ENDED reaches every registered view through the same listener; the first one
                    // clears the flag, so onDragEnd fires once per drag.
                    if (mDragStarted) {
                        mOnDragsListener.onDragEnd(view,event);
                        mDragStarted = false;
                    }

                    break;

                case DragEvent.ACTION_DRAG_LOCATION:
                    mOnDragsListener.onDragInView(view);
                    result = true;
                    break;

                case DragEvent.ACTION_DROP:
                    mOnDragsListener.onDragOutView(view,event);
                    result = true;

                    break;

                default:
                    // Actions not listed above are only logged.
                    Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
                    break;
            }

            return result;
        }
    }

    /**
     * This variable tracks whether or not you've started the drag.
     */
    private boolean mDragStarted;
    public void startDrag(View view,String labels,Bitmap bitmap){
        // The view from ViewBitmapUtil.getViewWrapper gets the listener only on the first
        // startDrag of this manager.
        if(isAddListener){
            ViewBitmapUtil.getViewWrapper(view).view.setOnDragListener(mDragEventListener);
            isAddListener = false;
        }
        // The shadow drawable is kept in a field because the shadow builder reads it for both
        // sizing and drawing.
        shadow = new BitmapDrawable(bitmap);
        isStopDrag = true;
        mView = view;
        mView.setOnDragListener(mDragEventListener);
        String dragData = labels;
        ClipData.Item item = new ClipData.Item(dragData);
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData data = new ClipData(labels, clipDescription, item);

        MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(view);
        // No local state object and no flags are passed; listeners recognise the drag by its
        // text/plain clip description.
        view.startDrag(data, shadowBuilder, null, 0);
    }

    class MyDragShadowBuilder extends View.DragShadowBuilder{

        public MyDragShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            int width = getView().getWidth();
            int height = getView().getHeight();
            // The shadow matches the view's size and the touch point sits at its centre; for a 200
            // by 80 view the finger holds the shadow at (100, 40).
            shadow.setBounds(0, 0, width, height);
            shadowSize.set(width, height);
            shadowTouchPoint.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            if (isStopDrag) {
                shadow.draw(canvas);
            }
        }
    }

    public interface OnDragsListener{
        void onDragStart(View view);
        void onDragEnterView(View view);
        void onDragInView(View view);
        void onDragExitView(View view,DragEvent event);
        void onDragOutView(View view,DragEvent event);
        void onDragEnd(View view,DragEvent event);
    }

}
