/*
 * Supplies one BannerImageFragment per banner page from a list of image URLs and hands each
 * fragment the shared NetworkImageLoader. Whenever URLs exist the page count is Integer.MAX_VALUE,
 * and getItem wraps the position with modulo, so the pager keeps cycling through the same few
 * images.
 */
package com.garlanex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garlanex.app.model.homepage.Banner;
import com.garlanex.app.ui.homepage.BannerImageFragment;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class BannerPagerAdapter extends FragmentStatePagerAdapter {

    private List<Banner> banners;
    private NetworkImageLoader imageLoader;
    private List<String> imageUrls;

    public NetworkImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(NetworkImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public BannerPagerAdapter(FragmentManager fm, List<Banner> banners) {
        super(fm);
        this.banners = banners;
    }

    public BannerPagerAdapter(FragmentManager fm, List<String> imageUrls, NetworkImageLoader loader) {
        super(fm);
        this.imageLoader = loader;
        this.imageUrls = imageUrls;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null when imageUrls is null or empty. In that case getCount returns 0, so the
        // pager has no page to request.
        Fragment fragment = null;
        if (imageUrls != null && imageUrls.size() != 0) {
            Log.i("TAG", "getitem" + imageUrls.get(position % imageUrls.size()));
            // The modulo maps the virtual position back onto the list: with 3 URLs, position 7
            // shows imageUrls.get(1).
            fragment = BannerImageFragment.newInstance(imageUrls.get(position % imageUrls.size()));
            ((BannerImageFragment) fragment).setmImageLoader(imageLoader);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every fragment reports POSITION_NONE, so notifyDataSetChanged discards and rebuilds all
        // pages and a list swapped in through setImageUrls shows up.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        if (imageUrls == null || imageUrls.size() == 0) {
            return 0;
        } else {
            // The huge count lets the user keep swiping, and getItem folds each position back into
            // range.
            return Integer.MAX_VALUE;
        }
    }
}
