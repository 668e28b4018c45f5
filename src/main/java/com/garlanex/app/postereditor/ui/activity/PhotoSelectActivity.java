/*
 * Hosts the image picker with three tabs: phone photos, the user's own images and the poster image
 * library. initData builds the three fragments, keeps them in a list that the pager adapter
 * serves, and links the tab indicator to the pager. A tab picks an image through onImageSelected,
 * or a result returned from an activity it launched arrives in onActivityResult. Either way, the
 * activity finishes with the URI under ImageEditorActivity's source-URI key.
 */
package com.garlanex.app.postereditor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.LinearLayout;

import com.garlanex.app.R;
import com.garlanex.app.postereditor.ui.fragment.ImageUriListener;
import com.garlanex.app.postereditor.ui.fragment.MobilePhotoFragment;
import com.garlanex.app.postereditor.ui.fragment.MyImageFragment;
import com.garlanex.app.store.ui.view.indicator.TabPageIndicator;
import com.garlanex.app.ui.createproject.PicturesFragment;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.view.createproject.view.MakaViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoSelectActivity extends MakaCommonActivity implements ImageUriListener {
    private static final String TAG = "PhotoSelectActivity";
    /**
     * Tab positions match the order fragments are added in initData and the order of tabTitles.
     */
    private static final int TAB_MOBILE_PHOTOS = 0;
    private static final int TAB_MY_IMAGES = 1;
    private static final int TAB_IMAGE_LIBRARY = 2;
    private TabPageIndicator tabIndicator;
    private MakaViewPager viewPager;
    /**
     * Titles must stay in step with pageFragments, because getPageTitle indexes this array by page
     * position.
     */
    private String[] tabTitles = {"手机照片", "我的图片", "图片库"};
    private List<Fragment> pageFragments;
    private NetworkImageLoader imageLoader;
    private TabPagerAdapter pagerAdapter;
    private Uri selectedUri;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        activity.startActivity(intent);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_photo_select);
    }

    @Override
    protected void initView() {
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_photo);
        viewPager = (MakaViewPager) findViewById(R.id.vp_photo_pager);
        findViewById(R.id.iv_photo_select_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (imageLoader == null) {
            imageLoader = new NetworkImageLoader();
        }
        // initData appends to the list, so each run adds three more fragments to it.
        if (pageFragments == null) {
            pageFragments = new ArrayList<>();
        }
        //3个tab
        MobilePhotoFragment mobilePhoto = MobilePhotoFragment.newInstance();
        MyImageFragment myImage = MyImageFragment.newInstance();
        PicturesFragment pictures = PicturesFragment.newInstance(imageLoader, 0, "poster");

        pageFragments.add(mobilePhoto);
        pageFragments.add(myImage);
        pageFragments.add(pictures);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive off screen, so switching tabs doesn't rebuild the photo lists.
        viewPager.setOffscreenPageLimit(pageFragments.size());
        //设置tab左边的距离
        tabIndicator.setOnAddTabListener(new TabPageIndicator.OnAddTabListener() {
            @Override
            public void addTab(int count, int position, LinearLayout.LayoutParams params) {
                // Margins are set only for a three-tab row: 44dp before the first tab and 24dp
                // before each of the others.
                if (count == 3) {
                    if (position == 0) {
                        params.leftMargin = ScreenUtils.dpToPx(44.0F);
                    } else {
                        params.leftMargin = ScreenUtils.dpToPx(24.0F);
                    }
                }
            }
        });
        tabIndicator.setViewPager(viewPager);
        //点击tab统计
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                // Records a click statistic only when the already selected tab is tapped again,
                // tagged with the poster source and the tab name.
                reportTabSelected(position);
            }
        });
    }

    private void reportTabSelected(int position) {
        Map<String, String> info = new HashMap<>();
        info.put("来源", "海报");
        switch (position) {
            case TAB_MOBILE_PHOTOS:
                info.put("位置", "手机照片");
                StatUtil.recordClickWithParams("NEW_EDITOR_IMAGES_PANNEL_ACTIVE", info);
                break;
            case TAB_MY_IMAGES:
                info.put("位置", "我的图片");
                StatUtil.recordClickWithParams("NEW_EDITOR_IMAGES_PANNEL_ACTIVE", info);
                break;
            case TAB_IMAGE_LIBRARY:
                info.put("位置", "图片库");
                StatUtil.recordClickWithParams("NEW_EDITOR_IMAGES_PANNEL_ACTIVE", info);
                break;
        }
    }

    @Override
    public void onImageSelected(Uri uri) {
        // The Throwable is logged with the URI to capture the call stack of the selection.
        Logger.log(TAG, "image uri : " + uri, new Throwable());
        this.selectedUri = uri;
        Intent intent = new Intent();
        intent.putExtra(ImageEditorActivity.EXTRA_SOURCE_URI, uri);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Serves the fragments made in initData rather than creating new ones, so getCount and getItem
     * depend on that list being filled first.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_photo_select_back:
                // Sends the toolbar back button through the same back handling as the system key.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 3) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result carrying data is passed on as a selection, whatever its request
        // code; if the extra is missing, a null URI is returned to the caller.
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(ImageEditorActivity.EXTRA_SOURCE_URI);
            onImageSelected(uri);
        }
    }
}
