/*
 * Pager adapter that builds each page fragment once through createFragment and keeps it in a list
 * indexed by position, so later getItem calls return that same instance.
 */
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

    /**
     * The default returns null; getItem caches that null, so the next request for the position
     * calls this again.
     */
    public BaseFragment createFragment(int position) {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Cached fragments are looked up by list index; positions not yet requested hold null.
        if (position < fragments.size() && fragments.get(position) != null) {
            fragment = fragments.get(position);
        } else {
            fragment = createFragment(position);
            // Pads with nulls so set does not throw; size 1 and position 3 adds three nulls,
            // giving size 4.
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            fragments.set(position, (BaseFragment) fragment);
        }

        return fragment;
    }
}
