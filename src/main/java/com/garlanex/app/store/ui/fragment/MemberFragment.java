/*
 * Hosts a two-page pager of MemberListFragment lists, one created with "maka" and one with
 * "poster", with two title views acting as tabs. Page changes and title clicks both end in
 * selectTab, which marks the matching title selected and records the tab name that getCurrentTab
 * returns. The inflated root view is kept across view recreation and rebound each time.
 * setInteractive lets callers switch tab clicks and the pager's scroll flag together.
 */
package com.garlanex.app.store.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.view.createproject.view.MakaViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 作品Fragment
 */
public class MemberFragment extends BaseFragment {

    private static final String TAG = "MemberFragment";

    /**
     * Page indexes in the pager; they follow the order in which setupViewPager adds the pages.
     */
    private static final int TAB_MAKA = 0;
    private static final int TAB_POSTER = 1;

    @BindView(R.id.tv_my_templates_h5)
    TextView mTitleMaka;
    @BindView(R.id.tv_my_templates_poster)
    TextView mTitlePoster;
    @BindView(R.id.vp_my_templates_pager)
    MakaViewPager mViewPager;

    /**
     * Holds "maka" or "poster"; it stays null until setupViewPager first runs.
     */
    private String currentTab;

    // 作品列表 Fragment
    private List<Fragment> fragments;

    Unbinder unbinder;
    private View rootView;

    public static MemberFragment newInstance() {
        MemberFragment fragment = new MemberFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call inflates the layout. Later calls reuse the same view and pass it to
        // removeParent before returning it again.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_my_templates, null);
        } else {
            removeParent(rootView);
        }
        // Binding happens on every call, because onDestroyView unbinds and nulls the view fields.
        unbinder = ButterKnife.bind(this, rootView);
        setupViewPager();
        return rootView;
    }

    private void setupViewPager() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        // A recreated view builds its two pages again, so the old ones are dropped first.
        fragments.clear();
        MemberListFragment h5Fragment = MemberListFragment.newInstance("maka");
        MemberListFragment posterFragment = MemberListFragment.newInstance("poster");
        fragments.add(h5Fragment);
        fragments.add(posterFragment);
        // selectTab(0) is called directly because the listener below only fires on later page
        // changes, so the first title would otherwise stay unselected.
        selectTab(0);

        // Each view creation sets a new adapter over the rebuilt two-page list.
        MemberPagerAdapter adapter = new MemberPagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.setNoScroll(false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void selectTab(int position) {
        mTitleMaka.setSelected(position == TAB_MAKA);
        mTitlePoster.setSelected(position == TAB_POSTER);
        // Any position other than TAB_MAKA maps to "poster".
        currentTab = position == TAB_MAKA ? "maka" : "poster";
    }

    /**
     * Needs a bound view, since the title and pager fields are null after onDestroyView. Passing
     * false makes both titles unclickable and hands true to setNoScroll.
     */
    public void setInteractive(boolean interactive) {
        mTitleMaka.setClickable(interactive);
        mTitlePoster.setClickable(interactive);
        mViewPager.setNoScroll(!interactive);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    @OnClick({R.id.tv_my_templates_h5, R.id.tv_my_templates_poster})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_my_templates_h5:
                // Changing the current item fires onPageSelected, which updates the titles;
                // clicking the tab already shown changes nothing.
                mViewPager.setCurrentItem(TAB_MAKA);
                break;
            case R.id.tv_my_templates_poster:
                mViewPager.setCurrentItem(TAB_POSTER);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Keeps a reference to the fragment's list rather than a copy, so the pages and the page count
     * come straight from that list.
     */
    private static class MemberPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public MemberPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
