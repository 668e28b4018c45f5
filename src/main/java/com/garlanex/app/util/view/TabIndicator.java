/*
 * Draws a row of text tabs, one for each page of a ViewPager adapter, with a bar under the current
 * tab that slides as pages scroll. It installs itself as the pager's page-change listener and
 * forwards every event to an optional listener set on it. Scroll events move the bar and selection
 * events recolor the tabs. A data-set observer on the adapter rebuilds the tabs when pages change.
 * setViewPager must come before setAdapter, because setAdapter does nothing while no pager is
 * attached.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;

import java.util.ArrayList;

public class TabIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final String TAG = "TabIndicator";

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    private LinearLayout mTabContainer;
    private View mIndicatorBar;

    private PagerAdapter mAdapter;
    /**
     * Registered on the current adapter in setAdapter, so that any adapter change rebuilds the
     * tabs.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataChanged();
        }
    };

    /**
     * The last position and offset are kept so that onLayout can place the bar again once tab
     * widths are known.
     */
    private int mSyncPosition;
    private float mSyncOffset;

    private int mTextStyle;

    public TabIndicator(Context context) {
        super(context);
        mTabContainer = new LinearLayout(context);
        addView(mTabContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mIndicatorBar = new View(context);
        // The bar starts 4 px tall and 0 wide, and syncIndicator gives it the current tab's width.
        LayoutParams lp = new LayoutParams(0, 4);
        lp.gravity = Gravity.BOTTOM;
        addView(mIndicatorBar, lp);
    }

    private void setLayoutWidth (int widthSpec) {
        if (widthSpec != ViewGroup.LayoutParams.WRAP_CONTENT) {
            getLayoutParams().width = widthSpec;
            mTabContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            ViewGroup.LayoutParams lp = mTabContainer.getLayoutParams();
            getLayoutParams().width = widthSpec;
            lp.width = widthSpec;
        }
        requestLayout();
    }
    /**
     * Reuses existing TextViews. Surplus tabs are removed from the front, and missing ones are
     * appended with equal weight. For example, going from 5 pages to 3 removes children 0 and 1,
     * and the 3 that remain get the new titles.
     */
    private void notifyDataChanged () {
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();

        while (mTabContainer.getChildCount() > count) {
            mTabContainer.removeViewAt(0);
        }

        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = (TextView) mTabContainer.getChildAt(i);
            if (tab == null) {
                tab = new TextView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                mTabContainer.addView(tab	, i, lp);
            }
            setTab(tab, title);
        }

        // After a rebuild, the bar and colors are moved to the pager's current item with no scroll
        // offset.
        syncIndicator(mViewPager.getCurrentItem(), 0);
        syncTab(mViewPager.getCurrentItem());
    }
    private void setTab(TextView tab, CharSequence title) {
        tab.setText(title);
        tab.setTextAppearance(getContext(), mTextStyle);
    }
    /**
     * The new style is applied to existing tabs now and to tabs that setTab creates later.
     */
    public void setTextStyle(int textStyle) {
        mTextStyle = textStyle;
        int count = mTabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView v = (TextView)mTabContainer.getChildAt(i);
            v.setTextAppearance(getContext(), textStyle);
        }
    }

    /**
     * The adapter is set on the pager and the tabs are built before the observer moves from the
     * old adapter to the new one.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (mViewPager != null) {
            mViewPager.setAdapter(adapter);
            notifyDataChanged();
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mDataSetObserver);
            }
            mAdapter = adapter;
            adapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    public void setIndicatorHeight(int height) {
        mIndicatorBar.getLayoutParams().height = height;
        mIndicatorBar.requestLayout();
    }
    public ViewPager getViewPager() {
        return mViewPager;
    }
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // This replaces any listener already on the pager, so other code should register through
        // setOnPageChangeListener on this view to keep receiving events.
        mViewPager.setOnPageChangeListener(this);
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        syncIndicator(position, positionOffset);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        syncTab(position);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return mOnPageChangeListener;
    }
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before the first layout, tab widths are 0, so the bar is placed again here from the last
        // stored position.
        syncIndicator(mSyncPosition, mSyncOffset);
    }

    /**
     * The bar's X equals the tab's left edge plus offset times the tab width. For a tab at x=120
     * with width 120, an offset of 0.5 gives 180, halfway to the next tab. If no tab exists at the
     * position, the values are stored and nothing is drawn.
     */
    private void syncIndicator(int position, float offset) {
        Log.d(TAG, "syncIndicator: " + offset);
        mSyncPosition = position;
        mSyncOffset = offset;

        View target = mTabContainer.getChildAt(position);
        if (target == null) {
            return;
        }
        int[] loc = new int[2];
        // The chain includes mTabContainer itself, so loc is in this view's coordinates, and that
        // is where the bar is drawn.
        getDescendantCoordRelativeToParent(target, mTabContainer, loc, true);

        int width = target.getWidth();
        mIndicatorBar.setTranslationX(loc[0] + width * offset);
        // Layout is requested only when the width changes, since scrolling calls this on every
        // frame.
        if (mIndicatorBar.getLayoutParams().width != width) {
            mIndicatorBar.getLayoutParams().width = width;
            mIndicatorBar.requestLayout();
        }
    }
    /**
     * The selected tab turns green and all others turn dark gray.
     */
    private void syncTab(int position) {
        for (int i = 0; i < mTabContainer.getChildCount(); i++) {
            TextView tab = (TextView)mTabContainer.getChildAt(i);
            if (i == position) {
                tab.setTextColor(getResources().getColor(R.color.maka_color_green));
            } else {
                tab.setTextColor(getResources().getColor(R.color.maka_font_color_depth_gray));
            }
        }
    }
    /**
     * Walks from the descendant up to the ancestor, including the ancestor, and for each view
     * removes its scroll, applies its transform matrix, and adds its left and top. The result is
     * rounded back into coord, and the product of the X scales along the chain is returned. When
     * includeRootScroll is false, the descendant's own scroll is skipped.
     */
    public static float getDescendantCoordRelativeToParent(View descendant, View ancestor, int[] coord, boolean includeRootScroll) {
        ArrayList<View> ancestorChain = new ArrayList<>();

        float[] pt = {coord[0], coord[1]};

        View v = descendant;
        // Stops at a null parent. If the ancestor is never reached, the ancestor is still appended
        // after the last view found.
        while(v != ancestor && v != null) {
            ancestorChain.add(v);
            v = (View) v.getParent();
        }
        ancestorChain.add(ancestor);

        float scale = 1.0f;
        final int count = ancestorChain.size();
        for (int i = 0; i < count; i++) {
            v = ancestorChain.get(i);
            if (v != descendant || includeRootScroll) {
                pt[0] -= v.getScrollX();
                pt[1] -= v.getScrollY();
            }

            v.getMatrix().mapPoints(pt);
            pt[0] += v.getLeft();
            pt[1] += v.getTop();
            scale *= v.getScaleX();
        }
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }
}
