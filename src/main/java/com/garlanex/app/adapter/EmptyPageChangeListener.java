/*
 * Implements every ViewPager page-change callback with an empty body, so subclasses can override
 * only the callbacks they need.
 */
package com.garlanex.app.adapter;

import android.support.v4.view.ViewPager;

/**
 * 空实现的页面切换监听器
 */
public class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int i, float v, int i2) {

	}

	@Override
	public void onPageSelected(int i) {

	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
}
