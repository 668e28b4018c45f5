/*
 * View contract for a project list: refresh and load-more indicators, a grid of projects, a header
 * image and text, and the image loader the view uses.
 */
package com.garlanex.app.presenter;

import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.view.MakaGridView;

public interface ProjectListView {

    public void startRefresh();

    public void endRefresh();

    public void startLoadMore();

    public void endLoadMore();

    public MakaGridView getGridView();

    public ImageView getHeadImageView();

    public TextView getHeadTextView();

    public NetworkImageLoader getImageLoader();
}
