/*
 * A banner carousel made of a ViewPager, a row of dot indicators and a timed auto-advance.
 * Auto-scroll runs as a chain: each page selection cancels the pending AutoScrollTask and posts a
 * new one for AUTO_SCROLL_DELAY_MS later. That task moves to the next page, whose selection posts
 * the following task. Dragging cancels the pending task, and returning to idle posts one again.
 * ImagePagerAdapter reports its page count through onPageCountChanged, which rebuilds the dots and
 * restarts the chain.
 */
package com.garlanex.app.view.homepage;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garlanex.app.R;
import com.garlanex.app.adapter.BannerPagerAdapter;
import com.garlanex.app.adapter.ImagePagerAdapter;
import com.garlanex.app.util.system.ScreenUtils;

public class BannerView extends FrameLayout implements ImagePagerAdapter.PageCountListener {

    private static final int AUTO_SCROLL_DELAY_MS = 3000;

    private ViewPager viewPager;
    private LinearLayout dotsContainer;

    /**
     * Last selected pager position. Dots are addressed by this value modulo the dot count, so the
     * pager can have more positions than dots.
     */
    private int currentPosition;

    /**
     * True while no task is meant to run. AutoScrollTask checks it when run, and startAutoScroll
     * acts only while it is true.
     */
    private boolean autoScrollPaused = true;
    private Handler handler = new Handler();

    private AutoScrollTask scrollTask;

    public BannerView(Context context) {
        super(context);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_banner, this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        dotsContainer = (LinearLayout) findViewById(R.id.dots);
        viewPager.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenWidth() * 2 / 5);
        viewPager.setLayoutParams(params);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With no dots there is nothing to highlight, and no timer is posted either.
                if (dotsContainer.getChildCount() != 0) {
                    // The old dot is reset before currentPosition changes. For example, with 3
                    // dots, moving from position 4 to 5 clears dot 1 and lights dot 2.
                    dotsContainer.getChildAt(currentPosition % dotsContainer.getChildCount()).setBackgroundResource(R.drawable.maka_dot_normal);
                    currentPosition = position;
                    dotsContainer.getChildAt(currentPosition % dotsContainer.getChildCount()).setBackgroundResource(R.drawable.maka_dot_selected);
                    if (scrollTask != null) {
                        handler.removeCallbacks(scrollTask);
                        autoScrollPaused = true;
                        scrollTask = null;
                    }
                    // Each selection reschedules from the new page, so the next automatic advance
                    // comes 3000 ms after the last swipe or advance.
                    scrollTask = new AutoScrollTask(currentPosition);
                    autoScrollPaused = false;
                    handler.postDelayed(scrollTask, AUTO_SCROLL_DELAY_MS);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (scrollTask != null) {
                        handler.removeCallbacks(scrollTask);
                        autoScrollPaused = true;
                        scrollTask = null;
                    }
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Posts only when dragging removed the task; after a selection a task is
                    // already pending.
                    if (scrollTask == null) {
                        scrollTask = new AutoScrollTask(currentPosition);
                        autoScrollPaused = false;
                        handler.postDelayed(scrollTask, AUTO_SCROLL_DELAY_MS);
                    }
                }
            }
        });
    }

    public void setAdapter(ImagePagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        adapter.setPageCountListener(this);
    }

    /**
     * Builds dots from the image URL count with the first one selected. It does not register for
     * page count updates, so the dots stay as built here.
     */
    @Deprecated
    public void setAdapter(BannerPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (dotsContainer.getChildCount() > 0) {
            dotsContainer.removeAllViews();
        }
        LinearLayout.LayoutParams params;
        View view;
        for (int i = 0; i < adapter.getImageUrls().size(); i++) {
            view = new View(getContext());
            params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(7.0F), ScreenUtils.dpToPx(7.0F));
            view.setLayoutParams(params);
            if (i == 0) {
                view.setBackgroundResource(R.drawable.maka_dot_selected);
            } else {
                view.setBackgroundResource(R.drawable.maka_dot_normal);
                params.setMargins(ScreenUtils.dpToPx(10.0F), 0, 0, 0);
            }
            dotsContainer.addView(view);
        }
    }

    /**
     * The task is posted with no delay, so the first advance happens as soon as the handler runs
     * it. Later advances follow through onPageSelected.
     */
    public void startAutoScroll() {
        if (autoScrollPaused) {
            scrollTask = new AutoScrollTask(viewPager.getCurrentItem());
            handler.post(scrollTask);
            autoScrollPaused = false;
        }
    }

    public void stopAutoScroll() {
        if (!autoScrollPaused && scrollTask != null) {
            handler.removeCallbacks(scrollTask);
            autoScrollPaused = true;
            scrollTask = null;
        }
    }

    @Override
    public void onPageCountChanged(int count) {
        if (dotsContainer.getChildCount() > 0) {
            dotsContainer.removeAllViews();
        }
        LinearLayout.LayoutParams params;
        View view;
        // A zero count leaves the dot row empty and the auto-scroll state as it was.
        if (count != 0) {
            currentPosition = viewPager.getCurrentItem();
            for (int i = 0; i < count; i++) {
                view = new View(getContext());
                params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(7.0F), ScreenUtils.dpToPx(7.0F));
                view.setLayoutParams(params);
                // The selected dot is the current item modulo count; for example, item 7 with 3
                // pages lights dot 1.
                if (i == currentPosition % count) {
                    view.setBackgroundResource(R.drawable.maka_dot_selected);
                } else {
                    view.setBackgroundResource(R.drawable.maka_dot_normal);
                }
                if (i != 0) {
                    params.setMargins(ScreenUtils.dpToPx(10.0F), 0, 0, 0);
                }
                dotsContainer.addView(view);
            }
            // Stopping first clears any pending task, so startAutoScroll, which acts only while
            // paused, posts a fresh one.
            stopAutoScroll();
            startAutoScroll();
        }
    }

    private class AutoScrollTask implements Runnable {


        private int position;

        public AutoScrollTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // position is fixed when the task is created, so the task advances from that page even
            // if the pager has moved since.
            if (!autoScrollPaused) {
                try {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position + 1);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
