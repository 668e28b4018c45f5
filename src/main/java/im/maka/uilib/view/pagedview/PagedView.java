/*
 * Keeps full-size pages in one horizontal strip and switches between them by changing this view's
 * scroll offset: page i is laid out at x = i × width, so showing it means scrollX = i × width.
 * onInterceptTouchEvent claims horizontal drags past the touch slop, and onTouchEvent then follows
 * the finger and, on release, picks a page from the position and the fling velocity. snapToPage
 * sets mCurrentPage and starts a Scroller animation that computeScroll advances frame by frame.
 * Snaps, additions and removals all keep the attached indicator's page count and selection in
 * step.
 */
package im.maka.uilib.view.pagedview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children out side by side, each as large as this view, and shows one page at a time.
 * A horizontal drag or fling moves to the next or previous page; with circulation allowed, paging
 * past either end wraps to the other. An attached indicator follows the current page.
 */
public class PagedView extends ViewGroup {
    private static final int SNAP_DURATION = 400;
    /**
     * In pixels per second, matching computeCurrentVelocity(1000); a faster release moves one page
     * even when the position alone would not.
     */
    private static final int SNAP_VELOCITY = 600;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private float mDownX;
    private float mLastMotionX;
    private boolean mIsBeingDragged;
    /**
     * Set as soon as a snap starts, before its animation ends.
     */
    private int mCurrentPage;
    private boolean mAllowCirculate;
    private PagedViewIndicator mIndicator;

    public PagedView(Context context) {
        super(context);
        init();
    }

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mScroller = new Scroller(getContext());
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setAllowCirculate(boolean allowCirculate) {
        mAllowCirculate = allowCirculate;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * The page now shown, or null while there is none.
     */
    public View getCurrentChild() {
        return getChildAt(mCurrentPage);
    }

    public void setIndicator(PagedViewIndicator indicator) {
        mIndicator = indicator;
        if (mIndicator != null) {
            mIndicator.setPageCount(getChildCount());
            // Passing the same index as both to and from marks the page without reporting a
            // change.
            mIndicator.onPageSelected(mCurrentPage, mCurrentPage);
        }
    }

    /**
     * Scrolls to the page. Out of range pages wrap when circulation is allowed and are clamped
     * otherwise.
     */
    public void snapToPage(int page) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // With 3 pages, page 3 becomes 0 when circulating and 2 otherwise; page -1 becomes 2 or 0.
        if (page >= count) {
            page = mAllowCirculate ? 0 : count - 1;
        } else if (page < 0) {
            page = mAllowCirculate ? count - 1 : 0;
        }
        int fromPage = mCurrentPage;
        mCurrentPage = page;
        // dx is taken from the current scroll, so a snap started mid-drag or mid-animation still
        // lands exactly on page × width.
        int dx = page * getWidth() - getScrollX();
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        invalidate();
        if (mIndicator != null) {
            // onPageScrolled is reported on every snap, onPageSelected only when the index
            // changes.
            mIndicator.onPageScrolled(page, fromPage);
            if (page != fromPage) {
                mIndicator.onPageSelected(page, fromPage);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Runs while the view draws; as long as the Scroller has offsets left, the view scrolls
        // and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, heightMode);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // A non-exact height wraps the tallest page: pages 300 and 500 tall with 400 offered give
        // 400 under AT_MOST, and 500 when UNSPECIFIED.
        if (heightMode != MeasureSpec.EXACTLY) {
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(maxChildHeight, height) : maxChildHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
        }
        // After a size change the scroll is put back on the current page at the new width, unless
        // an animation is still running.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mIndicator != null) {
            mIndicator.setPageCount(getChildCount());
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // When removal leaves the index past the end, the view jumps to the first page without
        // animating.
        if (mCurrentPage >= getChildCount()) {
            mCurrentPage = 0;
            mScroller.abortAnimation();
            scrollTo(0, 0);
        }
        if (mIndicator != null) {
            mIndicator.setPageCount(getChildCount());
            mIndicator.onPageSelected(mCurrentPage, mCurrentPage);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                // A touch that lands while a snap is still animating is claimed at once, so the
                // moving page can be caught.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance from the down point counts, so vertical movement alone
                // never starts a drag here.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastMotionX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownX = mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                // The finger's movement since the last event is applied and clamped to [0, (count
                // − 1) × width], so a drag never shows space past either end.
                int maxScroll = (getChildCount() - 1) * getWidth();
                int scrollX = (int) (getScrollX() + mLastMotionX - x);
                scrollTo(Math.max(0, Math.min(maxScroll, scrollX)), 0);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // Kept at least 1 so the division below cannot divide by zero before layout.
                int width = Math.max(getWidth(), 1);
                // Rounds to the nearest page: with width 1000 and scrollX 1600, (1600 + 500) /
                // 1000 = 2.
                int page = (getScrollX() + width / 2) / width;
                // Positive velocity means the finger moves right, toward earlier pages; on page 1
                // with scrollX 900 and velocity 800, the rounded page 1 becomes 0.
                if (velocityX > SNAP_VELOCITY && page >= mCurrentPage) {
                    page = mCurrentPage - 1;
                } else if (velocityX < -SNAP_VELOCITY && page <= mCurrentPage) {
                    page = mCurrentPage + 1;
                }
                // A drag snaps within the pages; only the timer wraps around.
                snapToPage(Math.max(0, Math.min(getChildCount() - 1, page)));
                // The tracker goes back to the pool after each gesture and is obtained again by
                // the next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mIsBeingDragged = false;
                break;
        }
        return true;
    }
}
