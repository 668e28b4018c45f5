/*
 * Lets the user drag a LinearLayout's first child (the top view) between a minimum and a maximum
 * height, then snaps it to one of those bounds on release. dispatchTouchEvent feeds every event to
 * a shared VelocityTracker and, once a move is judged vertical, resizes the top view by each
 * finger delta while scrollable says the height can still move that way. While it is resizing, it
 * consumes the events and stops all ancestors from intercepting. Otherwise the events go to the
 * children as usual. On release, startRightAnimation picks a bound from the fling speed or the
 * midpoint, and animateToHeight animates there. Each height change, dragged or animated, goes
 * through callHeight to the listener as a fraction.
 */
package com.garlanex.app.util.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 工具栏View
 *
 */
public class ToolBarView extends LinearLayout {

    /**
     * Top高度改变监听器
     */
    public interface OnTopHeightChangeListener {
        /**
         * Top高度改变回调
         *
         * @param scale (height - min) / (max - min)
         */
        void onTopHeightChange(float scale);
    }

    private static final String TAG = "ToolBarView";

    /*滚动类型相关，重置、滚动*/
    protected int mTouchState = TOUCH_STATE_REST;
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Obtained lazily on the first event and shared across the whole gesture. startRightAnimation
     * reads its velocity on release.
     */
    protected VelocityTracker mVelocityTracker; //滑动速度

    private int leftHeight;     //左高度
    /**
     * -1 means not set; onMeasure then fills in whichever bound is still -1 from the first child.
     */
    private int mTopMinHeight = -1,mTopMaxHeight = -1;//最小，最大高度
    /**
     * Y of the previous event, so each MOVE delta is incremental rather than measured from the
     * DOWN point.
     */
    private float mLastMotionY;

    /**
     * The first child, captured on the first measure pass; every resize and animation writes its
     * layout height.
     */
    private View mViewTop;     //上方View
    /**
     * The last child, cached by getBottomView.
     */
    private View mViewBottom;

    private ValueAnimator mAnimator;    //高度动画
    private AbsListView mListView;

    /**
     * Set once a gesture passes the vertical check in dispatchTouchEvent; cleared on up or cancel.
     */
    private boolean mScrollStart;   //是否可以滚动标识
    /**
     * Whether the top view can still move in the current drag direction, as decided by scrollable.
     */
    private boolean mScrolling; //滚动中标识
    private boolean mViewBottomAtTop = true;
    private boolean animationOn;

    private boolean mHandled;
    /**
     * Position of the DOWN event, used to judge whether a move is mostly vertical.
     */
    private float beginX, beginY;

    private OnTopHeightChangeListener mOnTopHeightChangeListener;

    public ToolBarView(Context context) {
        super(context);
    }

    public ToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ToolBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initParam(){

    }

    /**
     * A value set before the first measure keeps onMeasure from replacing it; a value set later
     * simply overrides the default.
     */
    public void setTopMaxHeight(int maxHeight) {
        this.mTopMaxHeight = maxHeight;
    }

    public void setTopMinHeight(int minHeight) {
        this.mTopMinHeight = minHeight;
    }

    public AbsListView getmListView() {
        return mListView;
    }

    public void setmListView(AbsListView List) {
        this.mListView = List;
        if(mListView != null)
            Log.d(TAG,"setListView:" + List.getContentDescription());
    }

    /**
     * Returns the same tracker for the whole gesture; releaseVelocityTracker recycles it so the
     * next call obtains a new one.
     */
    protected VelocityTracker acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        return mVelocityTracker;
    }

    protected void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public OnTopHeightChangeListener getmOnTopHeightChangeListener() {
        return mOnTopHeightChangeListener;
    }

    public void setmOnTopHeightChangeListener(OnTopHeightChangeListener onTopHeightChangeListener) {
        this.mOnTopHeightChangeListener = onTopHeightChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first, so that the child's measured height is available to read below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The null check makes the capture happen only once. For example, a first child measured
        // at 300px gives a max of 300 if no max was set.
        if(mViewTop == null)
        {
            mViewTop = getChildAt(0);

            if(mTopMaxHeight == -1)
                mTopMaxHeight = mViewTop.getMeasuredHeight();

            if(mTopMinHeight == -1)
                mTopMinHeight = mViewTop.getMinimumHeight();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    private View getBottomView()
    {
        // Cached on first use, so children added or reordered later are not picked up.
        if(mViewBottom == null)
            mViewBottom = getChildAt(getChildCount() - 1);

        return mViewBottom;
    }

    /**
     * True when the last child can still scroll back toward its start. Below API 14 an AbsListView
     * is checked by its first visible position and first item top; any other view is checked with
     * canScrollVertically or a positive scrollY.
     */
    public boolean canChildScrollUp() {
        View bottomView = getBottomView();

        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (bottomView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) bottomView;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                                .getChildAt(0)
                                .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(bottomView, -1) || bottomView.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(bottomView, -1);
        }
    }

    private boolean isListViewOnTop()
    {
        // A missing or empty list counts as being at the top; otherwise the first item must be at
        // position 0 and not scrolled above the top padding.
        if(mListView == null || mListView.getChildCount() == 0)
            return true;

        View topAbsListViewItem = mListView.getChildAt(0);
        return topAbsListViewItem.getTop() >= mListView.getPaddingTop()
                && (mListView.getFirstVisiblePosition() == 0);
    }

    //向父节点传递userTouch 标识
    protected void requestParentDisallowInterceptTouchEvent(boolean disabled) {
        ViewParent parent = getParent();
        // Walks every ancestor, not only the direct parent, so no container up the chain can steal
        // the drag.
        while (null != parent) {
            parent.requestDisallowInterceptTouchEvent(disabled);
            parent = parent.getParent();
        }
    }

    private void animateToHeight(int height)
    {
        // Cancels a running animation so that two animators never write the height at once.
        if(mAnimator != null && mAnimator.isRunning())
            mAnimator.cancel();

        // Starts from the current laid-out height. Each 200ms frame writes the layout height,
        // requests layout and reports the new height.
        mAnimator = ValueAnimator.ofInt(mViewTop.getHeight(), height);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = mViewTop.getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();
                mViewTop.requestLayout();

                callHeight(lp.height);
            }
        });
        mAnimator.start();
    }

    /**
     * Handles the gesture before children see it. Returning true while resizing means the children
     * do not get those events; in all other cases the events are passed to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        acquireVelocityTrackerAndAddMovement(ev);
        final int action = ev.getAction();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                beginY = ev.getY();
                beginX = ev.getX();
                mLastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float xDistance = Math.abs(ev.getX() - beginX);
                float yDistance = Math.abs(ev.getY() - beginY);
                // Positive when the finger moves down, which grows the top view. For example, a
                // last Y of 400 and a new Y of 415 give a delta of 15, so a height of 200 becomes
                // 215.
                int delta = (int) (ev.getY() - mLastMotionY);
                mLastMotionY = ev.getY();

                LayoutParams lp = (LayoutParams) mViewTop.getLayoutParams();

                if(!mScrollStart)
                {
                    //竖直方向命中事件判定
                    if((xDistance < yDistance) && Math.abs(ev.getY() - beginY) > 10f) {
                        mScrollStart = true;
                        mScrolling = scrollable(delta);
                    }

                } else
                    mScrolling = scrollable(delta);

                if(mScrolling && mScrollStart) {
                    requestParentDisallowInterceptTouchEvent(true);

                    lp.height += delta;

                    // Clamps to the bounds: with a max of 300, a height of 290 plus a delta of 25
                    // gives 315, which is cut back to 300.
                    if(lp.height > mTopMaxHeight)
                        lp.height = mTopMaxHeight;

                    if(lp.height < mTopMinHeight)
                        lp.height = mTopMinHeight;
                    // The listener hears the clamped height before the new params are applied.
                    callHeight(lp.height);

                    mViewTop.setLayoutParams(lp);
                    mScrolling = scrollable(delta);
                }

                Log.e(TAG,"scrolling=" + mScrolling);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears both flags so that the next gesture must pass the vertical check again.
                // Every release, including a tap, runs the snap animation, which is a no-op when
                // the view already rests at the chosen bound.
                mScrollStart = false;
                mScrolling = false;
                startRightAnimation();
                break;
        }

        if(mScrollStart && mScrolling) {
            return true;
        }else
            return super.dispatchTouchEvent(ev);
    }

    /**
     * At or above the max, only shrinking is allowed (dy < 0); at or below the min, only growing
     * is allowed (dy > 0); in between, either direction is allowed. A dy of 0 at either bound
     * returns false.
     */
    private boolean scrollable(int dy)
    {
        boolean result = false;

        if(mViewTop.getHeight() >= mTopMaxHeight)
        {
            if (dy < 0)
                result = true;
        }else if(mViewTop.getHeight() <= mTopMinHeight) {
            if(dy > 0 )
                result = true;
        } else
            result = true;

        return result;
    }

    private void callHeight(int height)
    {
        if(mOnTopHeightChangeListener != null)
        {
            // Maps the height linearly into 0 to 1. For example, a min of 100, a max of 300 and a
            // height of 250 give 0.75. Equal bounds give a zero divisor, which in float division
            // yields NaN or infinity.
            float result = (float)((height - mTopMinHeight)) / (mTopMaxHeight - mTopMinHeight);
            mOnTopHeightChangeListener.onTopHeightChange(result);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startRightAnimation()
    {
        int height = mViewTop.getHeight();
        // With max 300 and min 100, h is 200, so any resting height above 200 animates to 300.
        int h = (mTopMaxHeight + mTopMinHeight) >> 1;
        float velocity;

        // Reports pixels per second capped at the max height in magnitude, so the checks below
        // fire only when the cap is reached. With a max of 300, an upward fling of -900 px/s reads
        // as -300 and collapses the view to the min.
        mVelocityTracker.computeCurrentVelocity(1000, mTopMaxHeight);
        velocity = mVelocityTracker.getYVelocity();

        Log.e(TAG, "velocity=" + velocity);

        if (velocity <= -mTopMaxHeight)
            animateToHeight(mTopMinHeight);
        else if (velocity >= mTopMaxHeight)
            animateToHeight(mTopMaxHeight);
        else {
            //高度停留位置判定
            if(height > h)
                animateToHeight(mTopMaxHeight);
            else
                animateToHeight(mTopMinHeight);
        }
    }

    public boolean isSmall()
    {
        boolean small = false;
        if(mViewTop == null)
            mViewTop = getChildAt(0);

        // Compares against the same midpoint that startRightAnimation snaps around; the first
        // child is fetched lazily in case this runs before the first measure.
        if(mViewTop.getHeight() < (mTopMaxHeight + mTopMinHeight) / 2)
            small = true;

        return small;
    }

    public void scrollViewToTop()
    {
        mViewBottomAtTop = true;
    }

    public void scrollViewLeaveTop()
    {
        mViewBottomAtTop = false;
    }
}
