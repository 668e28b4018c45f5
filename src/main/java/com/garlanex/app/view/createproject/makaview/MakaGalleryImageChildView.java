/*
 * Builds one gallery page by turning each item model into a child view: an image view for type
 * "pic" and a text view for any other type. The last image view it creates is kept for setImage,
 * getImage and setNewImage. setWH must be called before setData whenever a text item carries an
 * opacity, because addExtraView reads the page size from mWH.
 */
package com.garlanex.app.view.createproject.makaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.view.createproject.makainterface.OnSelectClickLister;
import com.garlanex.app.view.createproject.util.MakaUtil;

import java.util.List;

/**
 * 翻页控件
 */
public class MakaGalleryImageChildView extends FrameLayout {

    private static final String TAG = "MakaGalleryImageChildView";

    private MakaGalleryImageView mGalleryImageView;
    private MakaImageView mMakaBgImage = null;
    private String[] mWH = null;

    public MakaGalleryImageChildView(Context context) {
        super(context);
    }

    public MakaGalleryImageChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmGalleryImageView(MakaGalleryImageView mGalleryImageView) {
        this.mGalleryImageView = mGalleryImageView;
    }

    /**
     * A null list keeps the current children; otherwise all children are removed and rebuilt, and
     * null entries are skipped. Any overlay is added before its text view, so the overlay sits
     * beneath the text.
     */
    public void setData(List<BaseItemDataModel> element, OnSelectClickLister listener){
        if(element != null){
            removeAllViews();
            for(int i = 0; i < element.size(); i++){
                if(element.get(i) == null) continue;
                MakaView addView = createTable(element.get(i).getType());
                if(addView instanceof MakaTextView)
                    addExtraView(element.get(i));
                addView.setOnSelectClickLister(listener);
                addView.setData(element.get(i));
                addView(addView);
            }
        }
    }

    public void setWH(String[] wh){
        this.mWH = wh;
    }

    /**
     * Adds a black band from the text's top down to the page bottom, using the item's opacity as
     * its alpha. For a page 1000 high with the text at 600, the band is 400 high at top margin
     * 600, and a top beyond the page height gives height 0. The item's opacity is then set to "1"
     * so the text view itself draws opaque.
     */
    private void addExtraView(BaseItemDataModel _val_model){
        if(_val_model.getOpacity() == null || _val_model.getOpacity().length() == 0) return;
        float bg_height = (float)MakaUtil.getWebToNativeSize(mWH[1]);
        float bg_width = (float)MakaUtil.getWebToNativeSize(mWH[0]);
        float text_top = (float)MakaUtil.getWebToNativeSize(_val_model.getTop());
        float text_height = bg_height > text_top ? bg_height - text_top : 0;
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams((int)bg_width,(int)text_height);
        lp.setMargins(0, (int) text_top, 0, 0);
        TextView extraChildView = new TextView(getContext());
        extraChildView.setBackgroundColor(MakaUtil.getColor("rgba(0,0,0," + _val_model.getOpacity() + ")",""));
        addView(extraChildView,lp);
        _val_model.setOpacity("1");
    }

    /**
     * setImage and getImage rely on a "pic" item having created mMakaBgImage.
     */
    public void setImage(ToCutModel model){
        mMakaBgImage.setImageFileName(model);
    }

    public ToCutModel getImage(){
       return mMakaBgImage.getImageFileName();
    }

    public void setNewImage(){
        if(mMakaBgImage != null)
            mMakaBgImage.setImage();
    }

    /**
     * Each "pic" item replaces mMakaBgImage, so when there are several the last one is the one
     * kept.
     */
    private MakaView createTable(String type){
        MakaView makaView;
        if(type.equals("pic")){
            mMakaBgImage = new MakaImageView(getContext());
            makaView = mMakaBgImage;
        }else {
            makaView = new MakaTextView(getContext());
            ((MakaTextView)makaView).setmGalleryImageView(mGalleryImageView);
        }
        return makaView;
    }
}
