/*
 * Shows one intro page. It inflates its layout only once and keeps the same root view when its
 * view is recreated. It sizes the main image from the screen width and sets the picture in
 * onActivityCreated. setPage must run before onActivityCreated, and page type 2 also shows the
 * moving button image.
 */
package com.garlanex.app.adapter.starthome;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.system.KeyboardUtil;

/**
 * 引导页的fragment
 */
public class GuidePageFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls so the page is not inflated again.
     */
    private View rootView = null;
    private int imageResId;
    /**
     * Set by GuidePagerAdapter to the page's position, so 2 means the third page.
     */
    private int pageType;

    /**
     * 外部点击监听器
     */
    public interface OnGuidePageClickListener {
        void onGuiPageClick();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.item_guideage, null);
            adjustImageHeight();
        } else {
            // A kept root can still be attached to an old container. Detaching it first avoids the
            // error Android raises when a view that already has a parent is added to another one.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    private void adjustImageHeight() {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
        // 图片高度按宽度的16:9比例计算
        int height = (int) ((KeyboardUtil.getScreenSize((Context) getActivity())[0] * 16.0) / 9.0);
        params.height = height;
        imageView.setLayoutParams(params);

    }

    public void setPage(int resId, int pageType) {
        imageResId = resId;
        this.pageType = pageType;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ImageView) rootView.findViewById(R.id.imageView)).setImageResource(imageResId);
        // Only the page with type 2 shows the extra moving image.
        if (pageType == 2) {
            showMoveImage();
        }
    }

    private void showMoveImage() {
        ((ImageView) rootView.findViewById(R.id.moveImageView)).setImageResource(R.drawable.maka_button2);
    }


}
