/*
 * Hosts three TemplateListFragment pages in a ViewPager, all loading the same store templates URL
 * but with different "order" values and shared extra params. The tab row is a container of
 * TextViews; tapping a tab selects its page, and an underline bar is moved and sized to follow the
 * page scroll. The selected tab is coloured, each page selection records a click statistic, and
 * double-tapping the navigation bar scrolls the current page's grid to the top. The fragments and
 * pager adapter are built before the base class's onCreate overload runs, and the pager is
 * attached in setViewData.
 */
package com.garlanex.app.ui.homepage.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.view.NavigationBarView;
import com.garlanex.app.store.ui.view.indicator.TabPageIndicator;

import java.util.ArrayList;

public class TemplateRankingActivity extends MakaCommonActivity {
    private static final String TAG = "TemplateRankingActivity";
    private String[] mTitles;
    private String[] mOrders;
    private String mUrl;
    /**
     * Three slots, matching the three titles and orders set up in onCreate.
     */
    private TemplateListFragment[] mFragments = new TemplateListFragment[3];
    private FragmentStatePagerAdapter mAdapter;
    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    private View mIndicatorBar;
    private ViewGroup mIndicatorContainer;


    /**
     * super.onCreate is reached through a different base-class overload, which the lint annotation
     * accounts for.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        mTitles = new String[] { getString(R.string.maka_hot), getString(R.string.maka_latest), getString(R.string.maka_free) };
        mOrders = new String[] { "hot", "latest", "free" };

        mUrl = ApiUrls.storeTemplatesUrl;
        mFragments[0] = TemplateListFragment.newInstance(mUrl, mOrders[0]);
        mFragments[1] = TemplateListFragment.newInstance(mUrl, mOrders[1]);
        mFragments[2] = TemplateListFragment.newInstance(mUrl, mOrders[2]);
        mFragments[0].setPageStatKey("Page_Hot");
        mFragments[1].setPageStatKey("Page_New");
        mFragments[2].setPageStatKey("Page_Free");

        for (TemplateListFragment fragment : mFragments) {
            // Every page gets the same "cateId" entry, which each fragment merges into its
            // loader's params on refresh.
            fragment.getParams().put("cateId", "-1");
        }

        mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the fragment already built in onCreate for this position; the pager
                // supplies positions 0 to getCount minus one.
                TemplateListFragment fragment = mFragments[position];
                if (fragment == null) {
                    mFragments[position] = fragment;
                    fragment.getParams().put("cateId", "-1");
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }
        };

        super.onCreate(savedInstanceState, R.layout.activity_template_ranking, getString(R.string.title_template_ranking), "");
    }

    @Override
    public void initView() {
        super.initView();
        mIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only three pages, a limit of 3 keeps every page's fragment alive while swiping.
        mViewPager.setOffscreenPageLimit(3);

        mIndicatorBar = findViewById(R.id.tab_indicator_bar);
        mIndicatorContainer = (ViewGroup) findViewById(R.id.tab_indicator_container);
        mIndicatorContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // After each layout of the tab row, the bar and tab colours are re-synced to the
                // current page with no offset, which also covers the first layout when tab widths
                // become known.
                syncIndicator(mViewPager.getCurrentItem(), 0);
                syncTab(mViewPager.getCurrentItem());
            }
        });
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer tag = (Integer) v.getTag();
                if (tag != null) {
                    mViewPager.setCurrentItem(tag);
                }
            }
        };
        // Each tab's index is stored as its tag, and the click handler reads it back to select
        // that page.
        for (int i = 0; i < mIndicatorContainer.getChildCount(); i++) {
            View child = mIndicatorContainer.getChildAt(i);
            child.setTag(i);
            child.setOnClickListener(onClick);
        }

        if (mBarView != null) {
            mBarView.setOnDblClickListener(new NavigationBarView.OnDblClickListener() {
                @Override
                public boolean onDblClick(View view) {
                    int currentItem = mViewPager.getCurrentItem();
                    // Pages are indexed the same way as mFragments, so the current item picks the
                    // visible page's fragment.
                    TemplateListFragment fragment = mFragments[currentItem];
                    if (fragment != null) {
                        fragment.scrollToTop();
                    }
                    return true;
                }
            });
        }
    }

    private void syncIndicator(int position, float positionOffset) {
        // Places the bar at the tab's x position plus the fraction scrolled toward the next tab;
        // for a tab at x 120 and 100 wide, an offset of 0.5 gives a translation of 170.
        final View child = mIndicatorContainer.getChildAt(position);
        int[] inRoot = new int[2];
        getDescendantCoordRelativeToParent(child, (View) mIndicatorContainer.getParent(), inRoot, true);
        int x = inRoot[0];
        mIndicatorBar.setTranslationX(x + child.getWidth() * positionOffset);
        ViewGroup.LayoutParams layoutParams = mIndicatorBar.getLayoutParams();
        // The bar takes the tab's width, and layout params are set again only when the width
        // differs.
        if (layoutParams.width != child.getWidth()) {
            layoutParams.width = child.getWidth();
            mIndicatorBar.setLayoutParams(layoutParams);
        }
    }

    private void syncTab(int position) {
        for (int i = 0; i < mIndicatorContainer.getChildCount(); i++) {
            TextView child = (TextView) mIndicatorContainer.getChildAt(i);
            if (i == position) {
                child.setTextColor(getResources().getColor(R.color.maka_color_green));
            } else {
                child.setTextColor(getResources().getColor(R.color.maka_font_color_depth_gray));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // onPageScrolled moves the bar continuously, and onPageSelected recolours the tabs and
        // records the same stat key given to that page's fragment.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                syncIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                syncTab(position);
                switch (position) {
                    case 0:
                        StatUtil.recordClick("Page_Hot");
                        break;
                    case 1:
                        StatUtil.recordClick("Page_New");
                        break;
                    case 2:
                        StatUtil.recordClick("Page_Free");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, TemplateRankingActivity.class);
        context.startActivity(intent);
        // The entry animation is applied only when the caller is an Activity.
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(R.anim.maka_activity_right_in, 0);
    }

    /**
     * Walks from the descendant up its parents to the ancestor; at each step it subtracts that
     * view's scroll, applies its transform matrix and adds its left and top, so a child at left
     * 120 inside a container at left 16 with no scroll or transform maps {0,0} to {136,0}. The
     * rounded point is written back into coord, and the product of the scaleX values along the
     * chain is returned.
     */
    public static float getDescendantCoordRelativeToParent(View descendant, View ancestor, int[] coord, boolean includeRootScroll) {
        ArrayList<View> ancestorChain = new ArrayList<>();
        float[] pt = {coord[0], coord[1]};

        View v = descendant;
        while (v != ancestor && v != null) {
            ancestorChain.add(v);
            v = (View) v.getParent();
        }
        ancestorChain.add(ancestor);

        final int count = ancestorChain.size();
        float scale = 1.0f;
        for (int i = 0; i < count; i++) {
            View v1 = ancestorChain.get(i);
            // The descendant's own scroll is only applied when includeRootScroll is set.
            if (v1 != descendant || includeRootScroll) {
                pt[0] -= v1.getScrollX();
                pt[1] -= v1.getScrollY();
            }

            v1.getMatrix().mapPoints(pt);
            pt[0] += v1.getLeft();
            pt[1] += v1.getTop();
            scale *= v1.getScaleX();
        }

        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }
}
