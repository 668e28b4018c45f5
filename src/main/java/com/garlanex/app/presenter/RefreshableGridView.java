/*
 * Contract for a grid screen: it ends refresh and load-more states, starts load-more, and supplies
 * its grid and image loader.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.view.MakaGridView;

public interface RefreshableGridView {

  public void endRefresh();

  public void endLoadmore();

  public void startLoadMore();

  public MakaGridView getGridView();

  public NetworkImageLoader getImageLoader();
}
