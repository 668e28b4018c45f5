/*
 * Contract for a view that mirrors a ViewPager's pages as tabs, receiving the pager's page events
 * and forwarding them to one extra listener.
 */
package com.garlanex.app.store.ui.view.indicator;

import android.support.v4.view.ViewPager;

public abstract interface PageIndicator extends ViewPager.OnPageChangeListener
{
  public abstract void populateTabs();

  public abstract void setCurrentItem(int item);

  public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

  public abstract void setViewPager(ViewPager view);

  public abstract void setViewPager(ViewPager view, int initialPosition);
}
