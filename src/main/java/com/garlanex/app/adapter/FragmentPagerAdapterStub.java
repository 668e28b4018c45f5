/*
 * Pager adapter with no pages: getCount reports zero and getItem returns null, so a pager bound to
 * it has nothing to display.
 */
package com.garlanex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * 空的占位适配器，不提供任何页面
 */
public class FragmentPagerAdapterStub extends FragmentStatePagerAdapter {
    public FragmentPagerAdapterStub(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
