/*
 * View contract for the home page: refresh and load-more indicators, a project list, separate
 * image loaders for avatars, banners and pictures, the banner pager with its dots and playback,
 * fragment managers, a context, and a window for choosing among labels.
 */
package com.garlanex.app.presenter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.garlanex.app.model.homepage.Banner;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.imagecache.NetworkImageLoader;

import java.util.List;

public interface HomeView {
    public void startRefresh();

    public void endRefresh();

    public void startLoadMore();

    public void endLoadMore();

    public ListView getProjectListView();

    public NetworkImageLoader getAvatarImageLoader();

    public NetworkImageLoader getBannerImageLoader();
    public NetworkImageLoader getPicImageLoader();

    public ViewPager getBannerViewPager();

    public FragmentManager getChildFragmentManager();

    public FragmentManager getFragmentManager();

    public Context getContext();
    public void startPlay();
    /**
     * The two overloads build the banner either from plain strings with a given loader or from
     * Banner models.
     */
    public void initBanner(List<String> list,NetworkImageLoader imageLoader);
    public void initBanner(List<Banner> list);
    public void addDots(int index);
    public void openClassifyWindow(List<LabelModel> secondaryLabels, List<LabelModel> labels, String labelId);
}
