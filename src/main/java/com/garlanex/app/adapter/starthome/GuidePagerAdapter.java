/*
 * Supplies intro pages to a ViewPager, one for each entry in pageResIds. The count is 0 while that
 * array is null. getItem returns a stored fragment when pages holds one for the position.
 * Otherwise it builds a GuidePageFragment with that position's image and the position as its page
 * type.
 */
package com.garlanex.app.adapter.starthome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页的适配器
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

    private GuidePageFragment.OnGuidePageClickListener guideListener;
    private int[] pageResIds = null;
    private List<GuidePageFragment> pages = new ArrayList<GuidePageFragment>();

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setGuideListener(GuidePageFragment.OnGuidePageClickListener guideListener) {
        this.guideListener = guideListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Newly built pages are not added to pages, so every request past its size creates a new
        // fragment.
        if (position < pages.size()) {
            return pages.get(position);
        } else {
            GuidePageFragment page = new GuidePageFragment();
            // The position doubles as the page type, so index 2 is the page that shows the moving
            // image.
            page.setPage(pageResIds[position], position);
            return page;
        }
    }

    @Override
    public int getCount() {
        return pageResIds == null ? 0 : pageResIds.length;
    }
}
