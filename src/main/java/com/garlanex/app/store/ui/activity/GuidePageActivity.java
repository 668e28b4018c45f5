/*
 * Shows the guide images in a swipeable pager, one full-screen image per page; tapping the last
 * image opens the home screen and closes this activity.
 */
package com.garlanex.app.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.garlanex.app.R;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.view.createproject.view.MakaViewPager;

public class GuidePageActivity extends MakaCommonActivity {
    private static final int PAGE_COUNT = 2;

    @BindView(R.id.vp_guide_page)
    MakaViewPager mViewPager;

    /**
     * The length of this array sets the page count and the offscreen limit, and its last entry is
     * the page that can be tapped.
     */
    private int [] guideImages  = new int[]{
            R.drawable.ic_guide_first,
            R.drawable.ic_guide_second,
            R.drawable.ic_guide_third
    };

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_guide_page);
    }

    @Override
    protected void initData() {
        GuidePagerAdapter adapter = new GuidePagerAdapter(this);
        mViewPager.setAdapter(adapter);
        mViewPager.setNoScroll(false);
        // The offscreen limit equals the number of images, so every guide page stays created while
        // the pager is shown.
        mViewPager.setOffscreenPageLimit(guideImages.length);
    }

    private class GuidePagerAdapter extends PagerAdapter implements View.OnClickListener{

        private Context context;
        public GuidePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The ImageView is both added to the container and returned as the page key, which is why
         * isViewFromObject compares the two with ==.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setBackgroundResource(guideImages[position]);
            // Only the last page gets the click listener; earlier pages can only be swiped past.
            if (position == guideImages.length - 1) {
                iv.setOnClickListener(this);
            }
            ((ViewPager) container).addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        /**
         * Opens the home screen with 0 as its second argument and then finishes, so going back
         * does not return to the guide.
         */
        @Override
        public void onClick(View view) {
            HomeActivity.open(context, 0);
            finish();
        }
    }
}
