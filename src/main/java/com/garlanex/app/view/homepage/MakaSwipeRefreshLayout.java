/*
 * Extends the pull-to-refresh container so that horizontal drags are not intercepted, and so that
 * an optional DispatchTouchListener can swallow touch events before any child or refresh handling
 * sees them. onInterceptTouchEvent stores the raw down point and compares each later move against
 * it.
 */
package com.garlanex.app.view.homepage;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MakaSwipeRefreshLayout extends SwipeRefreshLayout {

    private float lastDownX;

    private float lastDownY;

    public MakaSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MakaSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = ev.getRawX();
                lastDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Displacement is measured from the down point, not from the previous move. For
                // example, with a slop of 16, dx 30 and dy 10 hands the gesture to the children,
                // while dx 10 and dy 30 falls through to the normal pull handling.
                float downX = ev.getRawX() - lastDownX;
                float downY = ev.getRawY() - lastDownY;
                // Let horizontal drags pass through to children
                if (Math.abs(downX) > Math.abs(downY) && Math.abs(downX) > ViewConfiguration.getTouchSlop()) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private DispatchTouchListener listener = null;

    public interface DispatchTouchListener {

        boolean onDispatchTouchEvent(MotionEvent event);
    }

    public void setOnDispatchTouchEvent(DispatchTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean consume = true;
        if (listener == null) {
            consume = true;
        } else {
            // A listener that returns true swallows the event: it is reported as handled and
            // nothing reaches the superclass. If the listener returns false, or no listener is
            // set, the event is dispatched normally.
            consume = !listener.onDispatchTouchEvent(event);
        }
        if (consume) {
            return super.dispatchTouchEvent(event);
        } else {
            return true;
        }
    }


}
