/*
 * Shows a three-button bar for an image element: change, crop and delete. Each tap first runs the
 * base class click handling and then, only if a PictureControlLister is set, notifies it. Change
 * and crop then also start their image flow through ChangeAndCutImageUtil. Every tap that reaches
 * the listener records a click statistic. setTypePicture and setTypePictureGroup swap the icon on
 * the change button.
 */
package com.garlanex.app.view.createproject.makaedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.view.createproject.animation.MakaAnimation;
import com.garlanex.app.view.createproject.util.ChangeAndCutImageUtil;

public class MakaPictureControlView extends MakaAnimation {
    private PictureControlLister mPictureControlLister;
    private TextView mChangeImage, mCutImage, mDeleteImage;
    private ChangeAndCutImageUtil mChangeAndCutImageUtil;
    
    public MakaPictureControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    public MakaPictureControlView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_editor_picture_control, this);
        mChangeImage = (TextView) findViewById(R.id.picture_edit_change);
        mCutImage = (TextView) findViewById(R.id.picture_edit_cut);
        mDeleteImage = (TextView) findViewById(R.id.picture_edit_delete);
        mChangeImage.setOnClickListener(this);
        mCutImage.setOnClickListener(this);
        mDeleteImage.setOnClickListener(this);
        // The util is built from whatever mActivity the base class constructor left set, because
        // initView runs right after the super call.
        mChangeAndCutImageUtil = new ChangeAndCutImageUtil(mActivity);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // With no listener, the image util actions and the statistics below are also skipped, not
        // only the callback.
        if (mPictureControlLister == null)
            return;
        switch (v.getId()) {
            case R.id.picture_edit_delete:
                mPictureControlLister.onClickDeletePicture();
                StatUtil.recordClick("Editor_DeletePic_ClickKey");
                break;
            case R.id.picture_edit_change:
                // The listener is told first, then the util starts the change, and the statistic
                // is recorded last; crop follows the same order.
                mPictureControlLister.onClickChangePicture();
                mChangeAndCutImageUtil.changeImage();
                StatUtil.recordClick("Editor_ChangePic_ClickKey");
                break;
            case R.id.picture_edit_cut:
                mPictureControlLister.onClickCutPicture();
                mChangeAndCutImageUtil.cutImage();
                StatUtil.recordClick("Editor_CropPic_ClickKey");
                break;
            default:
                break;
        }
    }

    public PictureControlLister getmPictureControlLister() {
        return mPictureControlLister;
    }

    public void setmPictureControlLister(PictureControlLister mPictureControlLister) {
        this.mPictureControlLister = mPictureControlLister;
    }
    
    public void setTypePicture(){
        // Puts the image-group drawable on top of the change button. setTypePictureGroup below
        // puts the single-image drawable there instead.
        mChangeImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.maka_edit3_imggroup, 0, 0);
    }
    
    public void setTypePictureGroup(){
        mChangeImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.maka_edit3_img, 0, 0);
    }

    public interface PictureControlLister {
        void onClickDeletePicture();

        void onClickChangePicture();

        void onClickCutPicture();
    }
}
