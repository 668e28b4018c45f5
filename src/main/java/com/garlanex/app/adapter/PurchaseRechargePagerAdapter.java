package com.garlanex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PurchaseRechargePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Titles of the history's two pages. The home's four tabs use this adapter too and have no
     * titles.
     */
    private String[] titles={"购买历史","充值历史"};
    private Fragment[] fragments;
    Fragment currentFragment;
    public PurchaseRechargePagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int i) {

        return fragments[i];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.length ? titles[position] : null;
    }
}
