/*
 * Contract for storing and reading back the home page banner list.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.model.homepage.Banner;

import java.util.List;

public interface BannerCache {
    public void setBanners(List<Banner> banners);
    public List<Banner> getBanners();
}
