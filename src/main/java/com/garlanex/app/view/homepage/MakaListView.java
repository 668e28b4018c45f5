/*
 * Reports, through an UpOrDownListener, when the list's first visible item moves away from or back
 * to position 0. It also acts as a nested scrolling child by forwarding every NestedScrollingChild
 * call to a NestedScrollingChildHelper. Each constructor runs init, which builds the helper and
 * enables nested scrolling. The scroll callback drives the listener, and scrolledDown records
 * which side of position 0 was last reported, so each transition is reported only once.
 */
package com.garlanex.app.view.homepage;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.widget.ListView;

/*
 * 说明：可监听往下或往上的移动
 */
public class MakaListView extends ListView implements NestedScrollingChild {
    private static final String TAG = "MakaListView";

    /**
     * True from the moment belowPosition is sent until upPosition is sent. It only changes while a
     * listener is set, because both checks require a non-null listener.
     */
    private boolean scrolledDown;
    private UpOrDownListener upOrDownListener;
    private NestedScrollingChildHelper nestedScrollingHelper;

    public MakaListView(Context context) {
        super(context);
        init();
    }

    public MakaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MakaListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setmUpOrDownListener(UpOrDownListener onScrolledDownListener) {
        this.upOrDownListener = onScrolledDownListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Example: if successive scroll callbacks see first positions 0, 3, 5 and 0, belowPosition
        // fires once at 3, nothing fires at 5, and upPosition fires at the final 0.
        if (upOrDownListener != null && !scrolledDown && getFirstVisiblePosition() > 0) {
            scrolledDown = true;
            upOrDownListener.belowPosition();
        }
        if (upOrDownListener != null && scrolledDown && getFirstVisiblePosition() == 0) {
            scrolledDown = false;
            upOrDownListener.upPosition();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public interface UpOrDownListener {

        void belowPosition();

        void upPosition();
    }

    private void init() {
        // The helper must exist before setNestedScrollingEnabled is called, because that override
        // and every other nested scrolling method in this class dereference it.
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
