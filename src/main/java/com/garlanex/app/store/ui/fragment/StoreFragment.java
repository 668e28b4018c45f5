/*
 * Shows a two-page store screen: a ViewPager whose pages are StoreListFragment instances for the
 * "maka" and "poster" types, with a TabLayout of custom StoreTabView tabs above it. onCreateView
 * reuses one inflated root view across view recreations and binds views through ButterKnife. It
 * then calls initViewPager, which builds the pages, the tabs, a page-change listener and an
 * EventBus subscription. currentType follows the selected page and is passed to SearchActivity
 * when the search bar is clicked. A CountHolder event on the bus moves the pager to the page index
 * the event carries.
 */
package com.garlanex.app.store.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garlanex.app.R;
import com.garlanex.app.store.holder.CountHolder;
import com.garlanex.app.store.ui.activity.SearchActivity;
import com.garlanex.app.store.ui.view.StoreTabView;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.statusbar.StatusBarUtil;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.rx.SubscriptionUtil;
import com.garlanex.app.view.createproject.view.MakaViewPager;

import rx.Subscription;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 商店首页的Tab
 */
public class StoreFragment extends BaseFragment {

    private static final String TAG = "StoreFragment";
    public static final String KEY_TYPE = "type";

    /**
     * Tab titles indexed by page position; getPageTitle reads them, so their order must match the
     * fragments array.
     */
    private String[] titles = new String[]{"H5", "海报"};
    /**
     * Either "maka" or "poster", the type of the page on screen; set to "maka" in initViewPager,
     * updated in onPageSelected, and read by the search click and its tracking.
     */
    private String currentType;

    /**
     * Page fragments indexed by position, rebuilt on every initViewPager call; the adapter hands
     * out these same instances.
     */
    private Fragment[] fragments;
    private View rootView;
    @BindView(R.id.indicator_store) TabLayout mIndicator;
    @BindView(R.id.vp_store) MakaViewPager mViewPager;
    Unbinder unbinder;

    private Subscription eventSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() != null) {
                StatusBarUtil.setStatusBarMode(getActivity(), true);
            }
            StatUtil.recordClick("NEW_BAR_STORE_ACTIVE");
        }
    }

    public static StoreFragment newInstance() {
        Bundle args = new Bundle();
        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The root view is inflated once and kept; on later view creations removeParent detaches
        // it from its old container, because a view that still has a parent cannot be added to a
        // new one.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_store, null);
        } else {
            removeParent(rootView);
        }

        // Binding runs on every onCreateView and is released in onDestroyView, so the pair stays
        // balanced even when the root view is reused.
        unbinder = ButterKnife.bind(this, rootView);

        // Runs on every view creation, even with a reused root view, so the page fragments and
        // adapter are created anew each time.
        initViewPager();

        return rootView;
    }

    private void initViewPager() {
        // Index 0 is the "maka" page and index 1 the "poster" page; onPageSelected, the tabs and
        // the indicator colors all assume this order.
        fragments = new Fragment[2];
        fragments[0] = StoreListFragment.newInstance("maka", false);
        fragments[1] = StoreListFragment.newInstance("poster", false);

        StoreFragmentPagerAdapter pagerAdapter = new StoreFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count (2) keeps both pages alive off screen, so switching tabs
        // does not recreate their views.
        mViewPager.setOffscreenPageLimit(fragments.length);

        mViewPager.setNoScroll(false);
        currentType = "maka";
        // setupWithViewPager creates one tab per adapter page from getPageTitle; initTabs must
        // come after it because it fetches those tabs with getTabAt(0) and getTabAt(1).
        mIndicator.setupWithViewPager(mViewPager);
        initTabs();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentType = (position == 0) ? "maka" : "poster";
                // Only the tab at the selected position is marked selected; the cast relies on
                // initTabs having set a StoreTabView on every tab.
                for (int i = 0; i < mIndicator.getTabCount(); i++) {
                    ((StoreTabView) mIndicator.getTabAt(i).getCustomView()).setSelected(i == position);
                }
                // The indicator color follows the page: the normal edit color for page 0 and
                // orange for page 1, the same colors initTabs gives the selected tab text.
                mIndicator.setSelectedTabIndicatorColor(position == 0 ? getResources().getColor(R.color.maka_edit_page_normal) : getResources().getColor(R.color.maka_color_orange));
                StatUtil.recordClick(position == 0 ? "NEW_STORE_H5_STORE_CLICK" : "NEW_STORE_POSTER_STORE_CLICK");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        registerEventBus();
    }

    private void initTabs() {
        StoreTabView storeTabView1 = new StoreTabView(getContext());
        storeTabView1.setText(getString(R.string.h5));
        storeTabView1.setIcon(R.drawable.ic_tab_maka_normal, R.drawable.ic_tab_maka_selected, true);
        storeTabView1.setIconSize(18, 22);
        storeTabView1.setTextColor(getResources().getColor(R.color.color_gray), getResources().getColor(R.color.maka_edit_page_normal), true);
        mIndicator.getTabAt(0).setCustomView(storeTabView1);
        StoreTabView storeTabView2 = new StoreTabView(getContext());
        storeTabView2.setText(getString(R.string.maka_poster));
        storeTabView2.setIcon(R.drawable.ic_tab_poster_normal, R.drawable.ic_tab_poster_selected, false);
        storeTabView2.setIconSize(20, 22);
        storeTabView2.setTextColor(getResources().getColor(R.color.color_gray), getResources().getColor(R.color.maka_color_orange), false);
        mIndicator.getTabAt(1).setCustomView(storeTabView2);
        // ViewPager fires no selection event for its starting page, so the page 0 indicator color
        // is set here directly.
        mIndicator.setSelectedTabIndicatorColor(getResources().getColor(R.color.maka_edit_page_normal));
    }

    private void registerEventBus() {
        // CountHolder events are delivered on the main thread, and each count is used as a page
        // index; for example, a count of 1 shows the poster page.
        eventSubscription = EventBus.getInstance().subscribe(CountHolder.class, new Action1<CountHolder>() {
            @Override
            public void call(CountHolder countHolder) {
                onCountChanged(countHolder);
            }

            public void onCountChanged(final CountHolder countHolder) {
                mViewPager.setCurrentItem(countHolder.getCount());
            }
        }, AndroidSchedulers.mainThread());
    }

    @OnClick({R.id.rl_store_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_store_search: {
                trackSearchClick();
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // The search screen receives the current page type under KEY_TYPE.
                intent.putExtra(KEY_TYPE, currentType);
                getActivity().startActivity(intent);
            }
            break;
        }

    }

    private void trackSearchClick() {
        Map<String, String> map = new HashMap<>();
        // Any type other than "maka" is reported as the poster store source.
        String source = "maka".equals(currentType) ? "H5商店" : "海报商店";
        map.put("来源", source);
        StatUtil.recordClickWithParams("NEW_STORE_SEARCH_CLICK", map);

    }

    /**
     * Serves the fragments array built in initViewPager; the count and titles come from fragments
     * and titles, both of length 2.
     */
    private class StoreFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public StoreFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases only the bindings; rootView stays cached for the next onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bus subscription is tied to the fragment's life rather than its view's, so it is
        // dropped only here.
        SubscriptionUtil.unsubscribe(eventSubscription);
    }
}
