/*
 * Hosts a swipeable set of AddOnePageFragment pages, one per common category, with a tab indicator
 * bound to the pager. Categories are read from the DesignCacheImpl cache. On a cache miss the
 * presenter loads them and a GET_CATEGORY_SUCCESS message makes mHandler read the cache again. The
 * KEY_ID extra turns the first page into a keyword search page, and KEY_IS_ADD picks the title and
 * analytics page name and is passed to each fragment. The activity also serves as the
 * ImageLoaderProvider for its presenter and fragments.
 */
package com.garlanex.app.ui.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.adapter.FragmentListPagerAdapter;
import com.garlanex.app.presenter.DesignCacheImpl;
import com.garlanex.app.presenter.DesignTemplatePresenter;
import com.garlanex.app.presenter.ImageLoaderProvider;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.homepage.CommonCategoryModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.ImageOptions;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.store.ui.view.indicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 通用设计
 */
public class DesignNormalActivity extends MakaCommonActivity implements ImageLoaderProvider {

	/**
	 * Message code the handler acts on after a category load; it ignores any other code.
	 */
	public static final int GET_CATEGORY_SUCCESS = 4;

	private static final String KEY_IS_ADD = "is_add";

	private static final String KEY_ID = "id";

	private static final String TAG = "DesignNormalActivity";

	private TabPageIndicator mBottomTab;
	private ArrayList<Fragment> mFragments;
	private ViewPager mViewPager;
	private DesignTemplatePresenter mDesignNormalPresenter;
	private ArrayList<CommonCategoryModel> mCategoryList;
	private int[] mColors = new int[]{R.color.maka_bg_color_white,
			R.color.maka_color_green};
	/**
	 * 添加还是替换模板
	 */
	private boolean isAdd;

	/**
	 * 搜索关键字
	 */
	private String mCateId;

	private NetworkImageLoader mImageLoader;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_CATEGORY_SUCCESS) {
				// If the cache is still empty, a toast is shown and the load is requested again,
				// so this repeats until the cache holds categories.
				mCategoryList = new DesignCacheImpl().readCommonCategories();
				if (mCategoryList != null) {
					setListData();
				} else {
					ToastUtil.showToastOnMainThread(getString(R.string.msg_get_category_failed));
					mDesignNormalPresenter.loadCategories(mHandler);
				}
			}
		}
	};

	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before the superclass onCreate because isAdd chooses the title
		// passed to it.
		mCateId = getIntent().getStringExtra(KEY_ID);
		isAdd = getIntent().getBooleanExtra(KEY_IS_ADD, false);
		if (isAdd) {
			super.onCreate(savedInstanceState, R.layout.activity_add_one_page, R.string.maka_normal_model);
		} else {
			super.onCreate(savedInstanceState, R.layout.activity_add_one_page, R.string.maka_add_on_page);
		}

	}

	/**
	 * The category list argument is not put into the intent; only the add flag travels.
	 */
	public static void open(Context activity, ArrayList<CommonCategoryModel> mCategoryList, boolean is_add) {
		Intent it = new Intent(activity, DesignNormalActivity.class);
		it.putExtra(KEY_IS_ADD, is_add);
		activity.startActivity(it);
	}

	/**
	 * Opens in add mode.
	 */
	public static void open(Context activity) {
		Intent it = new Intent(activity, DesignNormalActivity.class);
		it.putExtra(KEY_IS_ADD, true);
		activity.startActivity(it);
	}

	public static void open(Context activity, boolean is_add) {
		Intent it = new Intent(activity, DesignNormalActivity.class);
		it.putExtra(KEY_IS_ADD, is_add);
		activity.startActivity(it);
	}

	public static void open(Context activity, String keywords, boolean is_add) {
		Intent it = new Intent(activity, DesignNormalActivity.class);
		it.putExtra(KEY_ID, keywords);
		it.putExtra(KEY_IS_ADD, is_add);
		activity.startActivity(it);
	}

	/**
	 * KEY_IS_ADD is not set here, so isAdd reads as false.
	 */
	public static void open(Context activity, String keywords) {
		Intent it = new Intent(activity, DesignNormalActivity.class);
		it.putExtra(KEY_ID, keywords);
		activity.startActivity(it);
	}

	private void initImageLoader() {
		mImageLoader = new NetworkImageLoader();
		ImageOptions config = new ImageOptions();
		// Width of one grid cell: half of the screen width minus 25dp. For example, on a 1080 px
		// screen where 25dp is 75 px, the width is (1080 - 75) / 2 = 502 and the height is 502 *
		// 552 / 350 = 791 after integer division.
		config.width = (ScreenUtils.getScreenWidth() - ScreenUtils
				.dpToPx(25.0F)) / 2;
		config.height = (config.width * 552) / 350;
		config.defaultResId = R.drawable.maka_picture_default;
	}

	@Override
	protected void onPause() {
		if (isAdd) {
			addUmengPageOnPause("AddView_ViewKey");
		} else {
			addUmengPageOnPause("GeneralTemplate_ViewKey");

		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		if (isAdd) {
			addUmengPageOnResume("AddView_ViewKey");
		} else {
			addUmengPageOnResume("GeneralTemplate_ViewKey");

		}
		super.onResume();
		// When a user is logged in, the visible page's adapter resumes a pending project. The call
		// is posted to the handler, so it runs after onResume returns. The cast relies on
		// setListData adding only AddOnePageFragment pages.
		if (UserSession.isLoggedIn() && mFragments != null && mViewPager != null && mFragments.size() > 0  && mFragments.get(mViewPager.getCurrentItem()) != null) {
			final AddOnePageFragment fragment= (AddOnePageFragment) mFragments.get(mViewPager.getCurrentItem());
			if (fragment.getmDesignNormalAdapter() != null) {
				if (UserSession.isLoggedIn()) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							fragment.getmDesignNormalAdapter().openPendingProject();
						}
					});
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void initView() {
		super.initView();

		this.initImageLoader();
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		mBottomTab = new TabPageIndicator(this);
		mBottomTab.setNormalTextColor(getResources().getColor(R.color.maka_font_color_white));
	}

	@Override
	protected void initData() {
		super.initData();
		// This activity is passed both as the host activity and as the image loader provider.
		mDesignNormalPresenter = new DesignTemplatePresenter(this,this);

		mFragments = new ArrayList<Fragment>();

		// A null result means nothing is cached yet, so the categories are fetched and the handler
		// builds the pages later.
		mCategoryList = new DesignCacheImpl().readCommonCategories();
		if (mCategoryList != null) {
			setListData();
		} else {
			mDesignNormalPresenter.loadCategories(mHandler);
		}
	}

	private void setListData() {
		// In keyword mode the first cached category is overwritten in place: its name becomes the
		// template label, its id becomes -1 and its thumb holds the keyword, so that page runs a
		// keyword search.
		if (mCateId != null) {
			mCategoryList.get(0).setName(getString(R.string.maka_template));
			mCategoryList.get(0).setId(-1);
			mCategoryList.get(0).setThumb(mCateId);
		}
		for (int i = 0; i < mCategoryList.size(); i++) {

			AddOnePageFragment fragment = new AddOnePageFragment();
			// Each fragment gets its state through setters before it is added; the pager adapter
			// attaches it later.
			fragment.setIsAdd(isAdd);
			fragment.setmImageLoader(mImageLoader);
			fragment.setmCommonCategoryModel(mCategoryList.get(i));
			fragment.setmDesignNormalPresenter(mDesignNormalPresenter);
			mFragments.add(fragment);
		}
		FragmentListPagerAdapter fragmentPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(fragmentPagerAdapter);
		mBottomTab.setViewPager(mViewPager);
		// The tabs are measured only once bound to the pager (the categories may still be loading).
		ViewGroup bottomTabContainer = (ViewGroup) findViewById(R.id.bottom_tab_container);
		bottomTabContainer.addView(mBottomTab, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public NetworkImageLoader getImageLoader() {
		// Built lazily here as well, since a fragment or the presenter may ask for the loader
		// before initView has run.
		if (null == mImageLoader) {
			initImageLoader();
		}
		return mImageLoader;
	}

}
