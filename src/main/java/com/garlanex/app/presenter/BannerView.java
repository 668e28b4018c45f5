/*
 * View contract exposing a pager, two text views and an image loader, plus a retry state to show.
 */
package com.garlanex.app.presenter;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.garlanex.app.util.imagecache.NetworkImageLoader;

public interface BannerView {
    public ViewPager getViewPager();

    public void showRetry();

    public TextView getmName();

    public TextView getmSize();

    public NetworkImageLoader getImageLoader();
}
