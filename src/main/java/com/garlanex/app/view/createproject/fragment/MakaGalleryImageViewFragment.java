/*
 * Wraps one gallery page in a fragment. The caller hands it the parent gallery view, the page's
 * models, a selection listener and the size strings, and onCreateView builds a
 * MakaGalleryImageChildView from them. The child view is built once and reused whenever the
 * fragment's view is recreated, so the setters must run before the first onCreateView. Image reads
 * and writes go to the child once it exists. Before that, getFileImage derives the image from the
 * first model.
 */
package com.garlanex.app.view.createproject.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.createproject.pdata.ImageViewDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.view.createproject.makainterface.OnSelectClickLister;
import com.garlanex.app.view.createproject.makaview.MakaGalleryImageChildView;
import com.garlanex.app.view.createproject.makaview.MakaGalleryImageView;
import com.garlanex.app.view.createproject.util.MakaUtil;

import java.util.List;

/**
 * 图集中的一页：一张图片和它的文字
 */
public class MakaGalleryImageViewFragment extends Fragment {

    private MakaGalleryImageView mGalleryImageView;
    private List<BaseItemDataModel> mModels;
    private OnSelectClickLister mOnselectClickLister;
    /**
     * Handed unchanged to the child view.
     */
    private String[] mWH;
    /**
     * Kept across onCreateView calls so the page keeps its state when the fragment's view is torn
     * down and rebuilt.
     */
    private MakaGalleryImageChildView mChildView;

    public void setmGalleryImageView(MakaGalleryImageView galleryImageView) {
        mGalleryImageView = galleryImageView;
    }

    /**
     * 本页的数据：第0项为图片，其后为文字
     */
    public void setData(List<BaseItemDataModel> models) {
        mModels = models;
    }

    public void setOnselectClickLister(OnSelectClickLister onselectClickLister) {
        mOnselectClickLister = onselectClickLister;
    }

    public void setWH(String[] wh) {
        mWH = wh;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call builds and fills the child, with setNewImage last so it sees the
        // data set just before it.
        if (mChildView == null) {
            mChildView = new MakaGalleryImageChildView(getActivity());
            mChildView.setmGalleryImageView(mGalleryImageView);
            mChildView.setWH(mWH);
            mChildView.setData(mModels, mOnselectClickLister);
            mChildView.setNewImage();
        } else if (mChildView.getParent() != null) {
            ((ViewGroup) mChildView.getParent()).removeView(mChildView);
        }
        return mChildView;
    }

    /**
     * 换成新的图片；页面还没有创建时由数据模型在创建时带入
     */
    public void setFileImage(ToCutModel model) {
        // Before onCreateView the new image is not stored here; it is simply dropped.
        if (mChildView != null) {
            mChildView.setImage(model);
        }
    }

    /**
     * 当前的图片
     */
    public ToCutModel getFileImage() {
        if (mChildView != null) {
            return mChildView.getImage();
        }
        // Requires mModels to be set and its item 0 to be an ImageViewDataModel; otherwise get or
        // the cast throws.
        ImageViewDataModel model = (ImageViewDataModel) mModels.get(0);
        float[] location = new float[4];
        // abs turns the stored offsets into positive distances: an inleft of "-40px" gives 40.
        location[0] = Math.abs(MakaUtil.getFloat(model.getInleft()));
        location[1] = Math.abs(MakaUtil.getFloat(model.getIntop()));
        location[2] = Math.abs(MakaUtil.getFloat(model.getInw()));
        location[3] = Math.abs(MakaUtil.getFloat(model.getInh()));
        // A picid that is already a URL is used as it is; otherwise the image host is put in front
        // of it.
        String url = StringUtil.isUrl(model.getPicid()) ? model.getPicid() : ApiUrls.imageHost + model.getPicid();
        return new ToCutModel(url, model.getInw(), model.getInh(), location);
    }

    /**
     * 重新加载图片
     */
    public void setAllImageNow() {
        if (mChildView != null) {
            mChildView.setNewImage();
        }
    }
}
