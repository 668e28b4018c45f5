/*
 * Contract for any component that can hand out its network image loader.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.util.imagecache.NetworkImageLoader;

public interface ImageLoaderProvider {
    public NetworkImageLoader getImageLoader();
}
