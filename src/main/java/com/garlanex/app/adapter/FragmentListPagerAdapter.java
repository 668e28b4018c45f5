/*
 * Pages a fixed list of fragments in list order, one page per element. A page's title comes from
 * BaseFragment.getTitle, or from the fragment's tag for other fragments.
 */
package com.garlanex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garlanex.app.util.activity.BaseFragment;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = getItem(position);
        // A fragment that is not a BaseFragment falls back to its tag, which is null if it was
        // added without one.
        return fragment instanceof BaseFragment ? ((BaseFragment) fragment).getTitle()
                : getItem(position).getTag();
    }

}
