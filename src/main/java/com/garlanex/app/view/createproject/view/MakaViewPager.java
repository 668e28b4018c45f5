/*
 * A ViewPager whose swiping can be switched off entirely or in one direction.
 * onInterceptTouchEvent and onTouchEvent apply the same flag checks and share lastX, the x
 * recorded at ACTION_DOWN. A drag against a blocked direction is therefore neither taken from
 * child views nor handled as a page swipe. The setters only store flags, which take effect on the
 * next touch event.
 */
package com.garlanex.app.view.createproject.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MakaViewPager extends ViewPager {

    private boolean noScroll = false;
    private boolean mScrollToNext = true;
    private boolean mScrollToPre = true;
    /**
     * Down position of the current gesture. Each ACTION_MOVE is compared with this fixed point,
     * not with the previous move.
     */
    private float lastX = 0;

    public MakaViewPager(Context context) {
        super(context);
    }

    public MakaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean scroll) {
        noScroll = scroll;
    }

    public void setScrollToNext(boolean scroll) {
        mScrollToNext = scroll;
    }

    public void setScrollToPre(boolean scroll) {
        mScrollToPre = scroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With noScroll set, every touch is refused, so the pager never moves by dragging;
        // setCurrentItem still changes pages from code.
        if (noScroll) {
            return false;
        } else {
            // The mScrollToPre branch is reached only while mScrollToNext is true, so with both
            // flags false only leftward drags are refused.
            if (!mScrollToNext) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A negative delta means the finger moved left, which pages forward. For
                        // example, a down at x=300 and a move to 250 gives -50, so the event is
                        // refused.
                        if (ev.getX() - lastX < 0) {
                            return false;
                        }
                        break;
                }
                return super.onTouchEvent(ev);
            } else if (!mScrollToPre) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A positive delta means a rightward drag toward the previous page, which
                        // is refused here.
                        if (ev.getX() - lastX > 0) {
                            return false;
                        }
                        break;
                }
                return super.onTouchEvent(ev);
            } else {
                return super.onTouchEvent(ev);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else {
            if (!mScrollToNext) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (ev.getX() - lastX < 0) {
                            return false;
                        }
                        break;
                }
                return super.onInterceptTouchEvent(ev);
            } else if (!mScrollToPre) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (ev.getX() - lastX > 0) {
                            return false;
                        }
                        break;
                }
                return super.onInterceptTouchEvent(ev);
            } else {
                // Any exception thrown by the superclass is printed, and the method falls through
                // to return false, so the event is not intercepted.
                try {
                    return super.onInterceptTouchEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

}
