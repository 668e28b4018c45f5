/*
 * Drives an endlessly looping image pager whose entries are JSON strings carrying a "thumb" URL.
 * Each list index owns one cached ImageView, which moves to whichever virtual page currently shows
 * that index. viewPositions records that page, so destroyItem leaves alone a view that has already
 * moved on. Thumb URLs are parsed once and cached, and the content description remembers which URL
 * the view has loaded. Adding entries refreshes the pager and reports the new count to the
 * PageCountListener.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.myproject.ImageViewNetwork;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {

    // 外部图片加载
    private NetworkImageLoader imageLoader;
    /**
     * Holds one view per list index. Each is created lazily and reused for every virtual page that
     * maps to that index.
     */
    private SparseArray<ImageView> imageViews;

    // 缩略图地址
    private SparseArray<String> thumbUrls;
    // Page position that each shared ImageView is currently attached for.
    private SparseArray<Integer> viewPositions;
    private List<String> urls;

    private PageCountListener pageCountListener;
    private Context context;
    private ItemClickListener clickListener;
    private int itemWidth;
    private int itemHeight;

    public ImagePagerAdapter(Context context, NetworkImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        urls = new ArrayList<>();
        itemWidth = ScreenUtils.getScreenWidth();
        // The banner height is two fifths of the width, so a 1080 px screen gives 432 px.
        itemHeight = (itemWidth * 2) / 5;
        imageViews = new SparseArray<>();
        thumbUrls = new SparseArray<>();
        viewPositions = new SparseArray<>();
    }

    public int getUrlCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 entries, virtual page 1000 uses index 1. The list needs at least one entry,
        // because the modulo divides by its size.
        int urlPos = position % getUrlCount();
        String url = getThumbUrl(urlPos);
        ImageView view = imageViews.get(urlPos);
        if (view == null) {
            view = new ImageViewNetwork(context);
            ((ImageViewNetwork) view).setRecyclable(false);
            view.setBackgroundColor(Color.parseColor(MakaBaseAdapter.COLORS[MakaBaseAdapter.RANDOM.nextInt(16)]));
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.put(urlPos, view);
        }
        // Loads only a non-empty thumb that differs from the one recorded in the content
        // description, so revisiting a page does not reload its image.
        if (url != null && url.length() > 0 && !url.equals(view.getContentDescription())) {
            imageLoader.loadImageIntoView(url, itemWidth, itemHeight, view);
            view.setContentDescription(url);
        }
        // The tag carries the list index that onClick reads back.
        view.setTag(urlPos);
        view.setOnClickListener(this);
        // A reused view may still sit in the container for another virtual page. It must be
        // detached first, because addView refuses a child that already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        viewPositions.put(urlPos, position);
        return view;
    }

    private String getThumbUrl(int position) {
        String thumbStr = thumbUrls.get(position);
        // On a cache miss the entry is parsed and its "thumb" value, or "" if absent, is cached. A
        // parse failure returns "" without caching, so that entry is parsed again the next time it
        // is needed.
        if (thumbStr == null) {
            String dataStr = urls.get(position);
            try {
                JSONObject data = new JSONObject(dataStr);
                thumbStr = data.optString("thumb", "");
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
            thumbUrls.put(position, thumbStr);
        }
        return thumbStr;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int urlPos = position % getUrlCount();
        ImageView view = imageViews.get(urlPos);
        Integer owner = viewPositions.get(urlPos);
        // Removes the view only while this page still owns it. If index 1's view moved from page 4
        // to page 7, destroying page 4 finds owner 7 and leaves the view in place.
        if (view != null && owner != null && owner == position) {
            container.removeView(view);
        }
    }

    @Override
    public int getCount() {
        // With fewer than two entries, the 0 or 1 pages are shown as they are, without looping.
        return urls.size() < 2 ? urls.size() : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }

    public void addUrls(List<String> urls) {
        this.urls.addAll(urls);
        notifyDataSetChanged();
        if (pageCountListener != null) {
            pageCountListener.onPageCountChanged(getUrlCount());
        }
    }

    public void addUrlArray(String[] urlArray)
    {
        for (String url : urlArray) {
            urls.add(url);
        }
        notifyDataSetChanged();
        if (pageCountListener != null) {
            pageCountListener.onPageCountChanged(getUrlCount());
        }
    }

    public void clear() {
        urls.clear();
        thumbUrls.clear();
    }

    @Override
    public void onClick(View view) {
        Integer pos = (Integer) view.getTag();
        if (pos != null && clickListener != null) {
            // Passes the raw JSON entry, not the thumb URL, together with the list index.
            clickListener.onItemClick(view, urls.get(pos), pos);
        }
    }

    public PageCountListener getPageCountListener() {
        return pageCountListener;
    }

    public void setPageCountListener(PageCountListener pageCountListener) {
        this.pageCountListener = pageCountListener;
        // A new listener at once receives the current entry count.
        if (this.pageCountListener != null) {
            this.pageCountListener.onPageCountChanged(getUrlCount());
        }
    }

    public interface PageCountListener {
        void onPageCountChanged(int count);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, String data, int position);
    }
}
