/*
 * Serves a fixed count of six guide pages and creates a fresh EditProjectFragment for each
 * position.
 */
package com.garlanex.app.adapter.starthome;

import android.support.v4.app.FragmentManager;

import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.logging.CachingFragmentPagerAdapter;

/**
 * 编辑作品引导页的适配器
 */
public class EditProjectPagerAdapter extends CachingFragmentPagerAdapter {

    public EditProjectPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public BaseFragment createFragment(int position) {
        // No image id is set here, so each page keeps imageResId at -1 unless a caller sets it.
        return new EditProjectFragment();
    }

    @Override
    public int getCount() {
        return 6;
    }
}
