/*
 * Contract a view fulfils so a presenter can reach its grid and image loader and switch it to its
 * empty state.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.view.MakaGridView;

/**
 * @description 提供gird
 */
public interface PictureGridContract {
    public MakaGridView getMakaGridView();

    public NetworkImageLoader getImageLoader();

    public void setEmptyView();
}
