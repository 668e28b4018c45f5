/*
 * Views and helpers a list page hands to its presenter: a context, two list views with their
 * swipe-refresh layouts, and an image loader.
 */
package com.garlanex.app.presenter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.garlanex.app.util.imagecache.NetworkImageLoader;

public interface ListPageView {

    Context getContext();

    ListView getListView();

    ListView getSecondListView();

    SwipeRefreshLayout getRefreshLayout();

    SwipeRefreshLayout getSecondRefreshLayout();

    NetworkImageLoader getImageCache();
}
