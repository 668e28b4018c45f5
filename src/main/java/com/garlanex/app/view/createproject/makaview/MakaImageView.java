/*
 * Shows a single image element as a MakaBgImage that fills this view, driven by the presenter's
 * image data model. setData creates the inner view and sizes the border once the view's dimensions
 * are known. setViewSizeData rescales the stored inner image offset after a resize and reloads the
 * image. setImageFileName writes a chosen image's URL, size, offset and default ratio into the
 * model and can resize the element itself; mFileName keeps the URL last used so that
 * getImageFileName can report it.
 */
package com.garlanex.app.view.createproject.makaview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.createproject.pdata.BaseDataModel;
import com.garlanex.app.model.createproject.pdata.ImageViewDataModel;
import com.garlanex.app.util.color.ColorPicker;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.view.createproject.util.MakaCreateView;
import com.garlanex.app.view.createproject.util.MakaUtil;
import com.garlanex.app.view.createproject.view.MakaBgImage;

public class MakaImageView extends MakaView {

    public static final String TAG = "MakaImageView";

    /**
     * Created once in initImageView; most methods dereference it, so setData must run first.
     */
    protected MakaBgImage mImageView;
    /**
     * Holds the image URL last used; it stays empty until setImage or setImageFileName runs.
     */
    private String mFileName = "";

    public MakaImageView(Context context) {
        super(context);
    }

    public MakaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * After a resize, the scale type switches from the initial CENTER to FIT_XY so the image
     * stretches to the new bounds.
     */
    @Override
    public void setReViewSize(int l, int t, int layout_width, int layout_height) {
        super.setReViewSize(l, t, layout_width, layout_height);
        if(null != mImageView){
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public void setData(BaseDataModel e) {
        super.setData(e);
        initImageView();
        setBorderSize();
    }

    /**
     * Once the image view has a size, the border is sized straight away. On API 16 and up it waits
     * for the first global layout and then removes the listener so it runs once. Below 16 the size
     * comes from the model's W and H, converted to native units and rounded.
     */
    private void setBorderSize(){
        if(mImageView.getWidth() != 0 && mImageView.getHeight() != 0) {
            super.setBorderSize(mImageView);
        }else {
            if(KeyboardUtil.getSdkVersion() >= 16) {
                mImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @TargetApi(16)
                    public void onGlobalLayout() {
                        MakaImageView.super.setBorderSize(mImageView);
                        mImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }else {
                BaseItemDataModel baseItemModel = mPresenterMakaView.getItemDataModel();
                int w = MakaCreateView.getRounded(MakaUtil.getWebToNativeSize(baseItemModel.getW()));
                int h = MakaCreateView.getRounded(MakaUtil.getWebToNativeSize(baseItemModel.getH()));
                setBorderViewSize(w,h);
            }
        }
    }

    protected void initImageView (){
        if(mImageView == null){
            mImageView = new MakaBgImage(getContext());
            // The image view fills this view.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            addView(mImageView,layoutParams);
        }
    }

    @Override
    public void setViewSizeData() {
        BaseItemDataModel baseItemModel = mPresenterMakaView.getItemDataModel();
        if(baseItemModel != null){
            float dW = MakaUtil.getFloat(baseItemModel.getW());
            float dH = MakaUtil.getFloat(baseItemModel.getH());
            // Scale is the current native size per stored model unit. If getWidth() / SIZE is 300
            // and W is "200", scaleX is 1.5. Both scales are taken before super.setViewSizeData
            // runs.
            float scaleX = (float)(getWidth() / MakaUtil.SIZE / dW);
            float scaleY = (float)(getHeight() / MakaUtil.SIZE / dH);
            super.setViewSizeData();
            mPresenterMakaView.scaleImageOffset(scaleX,scaleY);
            setImage();
        }
    }

    public void setImage(){
        if(mImageView != null){
            // A random background color fills the view while the image loads.
            mImageView.setBackgroundColor(ColorPicker.randomColor());
        }
        ImageViewDataModel imageViewDataModel = mPresenterMakaView.getImageDataModel();
        mFileName = imageViewDataModel.getPicid();
        // A picid that is not a URL is prefixed with ApiUrls.imageHost; an empty picid loads no
        // image.
        if(!StringUtil.isUrl(imageViewDataModel.getPicid())) {
            mFileName = ApiUrls.imageHost + imageViewDataModel.getPicid();
        }
        if(imageViewDataModel.getPicid().length() != 0){
            mImageView.setImageView(imageViewDataModel.getH(), imageViewDataModel.getW(),
                    imageViewDataModel.getInh(),imageViewDataModel.getInw(),imageViewDataModel.getIntop(),
                    imageViewDataModel.getInleft(),mFileName,imageViewDataModel.getBorderradius());
        }
    }

    @Override
    public boolean isHaveChild() {
        return false;
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public String getTypeName() {
        return getResources().getString(R.string.maka_imageview);
    }

    /**
     * 得到ImageView中内容，主要是文件
     */
    @Override
    public ToCutModel getImageFileName(){
        ImageViewDataModel model = mPresenterMakaView.getImageDataModel();
        ToCutModel tocutModel = new ToCutModel(mFileName,model.getInw(),
                model.getInh(),mImageView.getLocation());
        tocutModel.setW_divide_h(model.getW_h_default());
        return tocutModel;
    }

    @Override
    public String  getDefaultScale(){
        return mPresenterMakaView.getImageDataModel().getW_h_default();
    }

    /**
     * 给ImageView中设置内容，主要是文件或和具体的宽和高
     */
    @Override
    public void setImageFileName(ToCutModel mToCutModel){
        super.setImageFileName(mToCutModel);
        mFileName = mToCutModel.getUrl();
        mPresenterMakaView.setPicId(mFileName);
        mPresenterMakaView.setImageWidth(mToCutModel.getWidth());
        mPresenterMakaView.setImageHeight(mToCutModel.getHeight());
        // Indexes 0 and 1 give the image's left and top offsets, and indexes 2 and 3 give the new
        // element size in model units.
        float[] locations = mToCutModel.getLocation();
        mPresenterMakaView.setImageLeft(locations[0]);
        mPresenterMakaView.setImageTop(locations[1]);
        mPresenterMakaView.setDefaultWidthHeight(mToCutModel.getW_divide_h());
        mImageView.setImageView(mToCutModel);
        // Only a scale change resizes the element: for locations[2] = 320 the native width becomes
        // (int)(SIZE * 320) and W is stored as "320.0".
        if(mToCutModel.isScaleChange()){
            setReViewSize(getLeft(),getTop(),(int)(MakaUtil.SIZE * locations[2]),(int)(MakaUtil.SIZE * locations[3]));
            BaseItemDataModel mBaseItemDataModel = mPresenterMakaView.getItemDataModel();
            mBaseItemDataModel.setW(locations[2] + "");
            mBaseItemDataModel.setH(locations[3] + "");
        }
    }

    /**
     * Both reported sizes come from the inner image view, not from this view.
     */
    @Override
    public int getViewHeight() {
        return mImageView.getHeight();
    }

    @Override
    public int getViewWidth() {
        return mImageView.getWidth();
    }
}
