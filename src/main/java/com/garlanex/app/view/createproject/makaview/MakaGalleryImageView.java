/*
 * Shows a gallery element as a ViewPager whose pages come from the presenter's gallery rows, one
 * list of item models per page, fed in through FragmentGalleryAdapter, with MakaPointsView dots at
 * the bottom following the current page. setData creates the pager, then the dots, then the
 * adapter; setViewData and the page listener use the dots, so initPosition has to run before them.
 * getData pushes the rows back to the presenter before the base serialization. setImageFileNames
 * loads new images into the pages and syncs the dots and model.
 */
package com.garlanex.app.view.createproject.makaview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.createproject.pdata.BaseDataModel;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.view.createproject.fragmentadapter.FragmentGalleryAdapter;
import com.garlanex.app.view.createproject.util.MakaCreateView;
import com.garlanex.app.view.createproject.util.MakaUtil;
import com.garlanex.app.view.createproject.view.MakaPointsView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集外层控件
 */
public class MakaGalleryImageView extends MakaGroupView{

    public static final String TAG = "MakaGrallyImageView";

    /**
     * Each new ViewPager takes the next value, so pagers created in this process get distinct view
     * ids.
     */
    public static int Id = 100;
    private MakaPointsView makaPointsView = null;
    private ViewPager mViewPager = null;
    private List<List<BaseItemDataModel>> mBaseItemModels = null;
    private FragmentGalleryAdapter mFragmentAdapter = null;

    public MakaGalleryImageView(Context context) {
        super(context);
    }

    public MakaGalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 页面指示点
     */
    private void initPosition(){
        // The dots are created only once and placed bottom centre, 18dp above the bottom edge.
        if(null == makaPointsView) {
            makaPointsView = new MakaPointsView(getContext());
            FrameLayout.LayoutParams layoutParams = MakaCreateView.createRelativeLayoutParams(0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = KeyboardUtil.dpToPx(18.0F);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            addView(makaPointsView, layoutParams);
        }
    }

    @Override
    public String getData() {
        mPresenterMakaView.applyGalleryRows(mBaseItemModels);
        return super.getData();
    }

    /**
     * A repeat call keeps the pager and dots but installs a new adapter built from fresh gallery
     * rows.
     */
    @Override
    public void setData(BaseDataModel baseDataModel) {
        super.setData(baseDataModel);
        initViewPage();
        initPosition();
        setViewData();
    }

    private void initViewPage(){
        if(mViewPager == null){
            mViewPager = new ViewPager(getContext());
            mViewPager.setId(Id++);
            KeyboardUtil.disableOverScroll(mViewPager);
            mViewPager.setBackgroundColor(Color.WHITE);
            addView(mViewPager);
        }
        // Selecting a page moves the highlighted dot to that position.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                makaPointsView.setPageViewId(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setViewData(){
        Log.i(TAG,"--set View Data->");
        // Width is held at index 0 and height at index 1, the same order addExtraView reads from
        // mWH.
        String[] hw = new String[2];
        hw[0] = mPresenterMakaView.getItemDataModel().getWidth();
        hw[1] = mPresenterMakaView.getItemDataModel().getHeight();
        mBaseItemModels = mPresenterMakaView.buildGalleryRows();
        mFragmentAdapter = new FragmentGalleryAdapter(mActivity.getSupportFragmentManager(), mBaseItemModels);
        mFragmentAdapter.setmMakaGalleryImageView(this);
        mFragmentAdapter.setOnSelectClickListener(this);
        mFragmentAdapter.setParentWH(hw);
        mViewPager.setAdapter(mFragmentAdapter);
        // The dot count matches the adapter's page count.
        makaPointsView.addPostions(mFragmentAdapter.getCount());
    }

    @Override
    protected void setAlphas(BaseDataModel e) {
        // 不处理透明度
    }

    /**
     * Refreshes the images through the adapter's setAllImageNow rather than the adapter's
     * notifyDataSetChanged.
     */
    public void notifyDataSetChanged(){
        mFragmentAdapter.setAllImageNow();
    }


    /**
     * Width, height, top and left are converted from web units to native pixels. Top and left
     * become margins, and the params are applied to this view as well as returned.
     */
    @Override
    protected FrameLayout.LayoutParams setSize(BaseDataModel e) {
        BaseItemDataModel baseItemModel = (BaseItemDataModel)e;
        int width = (int) MakaUtil.getWebToNativeSize(baseItemModel.getWidth());
        int height = (int)MakaUtil.getWebToNativeSize(baseItemModel.getHeight());
        int mMakaTop =(int) MakaUtil.getWebToNativeSize(baseItemModel.getTop());
        int mMakaLeft = (int) MakaUtil.getWebToNativeSize(baseItemModel.getLeft());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height);
        layoutParams.setMargins(mMakaLeft,mMakaTop,0,0);
        setLayoutParams(layoutParams);
        return layoutParams;
    }

    @Override
    public ArrayList<ToCutModel> getImageFileNames(){
        return mFragmentAdapter.getImage();
    }

    @Override
    public void  setImageFileNames(List<ToCutModel> mToCutModels){
        // A null or empty list changes nothing. Otherwise the pager goes back to page 0, the
        // images are replaced, the dots are recounted to the list size, and getData pushes the
        // rows to the presenter.
        if(mToCutModels != null && mToCutModels.size() != 0) {
            mViewPager.setCurrentItem(0);
            mFragmentAdapter.setImage(mToCutModels);
            mFragmentAdapter.notifyDataSetChanged();
            makaPointsView.addPostions(mToCutModels.size());
            getData();
        }
    }

    @Override
    public String getTypeName() {
        // Uses the operating view's name when its type is 0, and the image-group label otherwise.
        if(mMakaOpeteView != null && mMakaOpeteView.getType() == 0)
            return mMakaOpeteView.getTypeName();
        return getResources().getString(R.string.maka_image_group);
    }

    @Override
    public int getType() {
        if(mMakaOpeteView != null)
            KeyboardUtil.debugLog(mMakaOpeteView.getType() + ":你好");
        // Returns 14 only when the operating view exists and reports type 14; every other case
        // returns 8.
        if(mMakaOpeteView == null || mMakaOpeteView.getType() != 14)
            return 8;
        else
            return 14;
    }
}
