/*
 * Shows the user's own templates as two swipeable pages, one per template category, with two tab
 * labels above them. The view is inflated and wired once and then cached in rootView. initViews
 * finds the tabs and the pager, then initPager builds one list fragment per category, hands them
 * to a state pager adapter and keeps the tab highlight in step with the current page. Tab clicks
 * move the pager, and page changes re-run selectTab, so both paths end in the same highlight
 * update.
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

import com.garlanex.app.R;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.view.createproject.view.MakaViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的模板
 */

public class MyTemplatesFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Category keys handed to MyTemplateListFragment.newInstance. TAB_H5 and TAB_POSTER below are
     * page indexes in the same order the two fragments are added to the list.
     */
    public static final String TYPE_MAKA = "maka";
    public static final String TYPE_POSTER = "poster";
    private static final String TAG = "MyTemplatesFragment";
    private static final int TAB_H5 = 0;
    private static final int TAB_POSTER = 1;

    private View rootView;
    private TextView h5Tab, posterTab;
    private MakaViewPager viewPager;
    /**
     * Shared with TemplatePagerAdapter, which reads pages straight from this list, so index 0 must
     * stay the H5 list and index 1 the poster list.
     */
    private List<Fragment> fragments;

    /**
     * 获取实例
     *
     * @return
     */
    public static MyTemplatesFragment newInstance() {
        MyTemplatesFragment templatesFragment = new MyTemplatesFragment();
        Bundle bundle = new Bundle();
        templatesFragment.setArguments(bundle);
        return templatesFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and initViews happen only on the first call. Later calls reuse the cached view
        // after removeParent, which also keeps initPager from adding a second pair of pages to the
        // list.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_my_templates, null);
            initViews();
        } else {
            removeParent(rootView);
        }
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        h5Tab = (TextView) rootView.findViewById(R.id.tv_my_templates_h5);
        posterTab = (TextView) rootView.findViewById(R.id.tv_my_templates_poster);
        h5Tab.setVisibility(View.VISIBLE);
        viewPager = (MakaViewPager) rootView.findViewById(R.id.vp_my_templates_pager);

        h5Tab.setOnClickListener(this);
        posterTab.setOnClickListener(this);

        initPager();
    }

    /**
     * 初始化 ViewPager
     */
    private void initPager() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        MyTemplateListFragment h5Fragment = MyTemplateListFragment.newInstance(TYPE_MAKA);
        MyTemplateListFragment posterFragment = MyTemplateListFragment.newInstance(TYPE_POSTER);

        fragments.add(h5Fragment);
        fragments.add(posterFragment);

        // Marks the H5 tab selected before any page-change event can fire, matching the pager's
        // starting page 0.
        selectTab(TAB_H5);

        TemplatePagerAdapter adapter = new TemplatePagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setNoScroll(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab clicks both arrive here, so the highlighted tab follows the
                // visible page.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 选择 PAGE
     *
     * @param position
     */
    private void selectTab(int position) {
        // For position 0 or 1 exactly one tab ends up selected; any other position clears both.
        h5Tab.setSelected(position == TAB_H5);
        posterTab.setSelected(position == TAB_POSTER);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // H5
            case R.id.tv_my_templates_h5:
                viewPager.setCurrentItem(TAB_H5);
                break;
            // 海报
            case R.id.tv_my_templates_poster:
                viewPager.setCurrentItem(TAB_POSTER);
                break;
            default:
                break;
        }
    }

    /**
     * Static, so it holds no reference to the outer fragment; its pages come only from the list it
     * is given.
     */
    private static class TemplatePagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public TemplatePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
