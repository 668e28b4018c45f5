package com.garlanex.app.util.logging;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garlanex.app.util.activity.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class CachingFragmentPagerAdapter extends FragmentPagerAdapter {

    protected List<BaseFragment> fragments = new ArrayList<>();

    public CachingFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public BaseFragment createFragment(int position) {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Cached fragments are looked up by list index, so an index matches its position only
        // while new positions are first requested in order, without gaps.
        if (position < fragments.size()) {
            fragment = fragments.get(position);
        } else {
            fragment = createFragment(position);
            fragments.add((BaseFragment) fragment);
        }

        return fragment;
    }
}
