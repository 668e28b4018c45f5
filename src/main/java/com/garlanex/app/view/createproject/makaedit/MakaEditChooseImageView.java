/*
 * Image editing panel for a selected picture, with buttons to change or crop the image and, for
 * single images, to delete it. setMakaOperateView hands the selected view to a
 * ChangeAndCutImageUtil and switches the change button between single-image and image-group
 * wording and icon. A change or crop click starts the helper's flow, tells EditProjectActivity and
 * records a stat event. A delete click is only forwarded to the OnChoseCutImageListener.
 */
package com.garlanex.app.view.createproject.makaedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.view.createproject.animation.MakaAnimation;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;
import com.garlanex.app.view.createproject.makaview.MakaGalleryImageView;
import com.garlanex.app.view.createproject.makaview.MakaImageView;
import com.garlanex.app.view.createproject.util.ChangeAndCutImageUtil;

/**
 * 功能描述：选中图片
 */
public class MakaEditChooseImageView extends MakaAnimation implements View.OnClickListener {
    public TextView mChangImageButton;
    public View mCutImageButton;
    private ChangeAndCutImageUtil mChangeAndCutImageUtil;
    /**
     * Set only when the context is an EditProjectActivity; otherwise it stays null and the helper
     * is built with null.
     */
    public EditProjectActivity mActivity = null;
    private OnChoseCutImageListener mOnChooseCutImageListener = null;
    private TextView mDelete = null;

    public MakaEditChooseImageView(Context context) {
        super(context);
        initView();
    }

    public MakaEditChooseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_editor_picture_control, this);
        // Calling the getters here caches both buttons, so the reference checks in onClick and the
        // use of mChangImageButton in setMakaOperateView see non-null views.
        getChangImageButton().setOnClickListener(this);
        getCutImageButton().setOnClickListener(this);
        mDelete = (TextView) findViewById(R.id.picture_edit_delete);
        mDelete.setOnClickListener(this);
        if (getContext() instanceof EditProjectActivity) {
            mActivity = (EditProjectActivity) getContext();
        }
        mChangeAndCutImageUtil = new ChangeAndCutImageUtil(mActivity);
    }

    public void setOnChoseCutImageListener(OnChoseCutImageListener onChooseCutImageListener) {
        mOnChooseCutImageListener = onChooseCutImageListener;
    }


    public View getChangImageButton() {
        // Looks the button up once and keeps the result for later calls.
        mChangImageButton = null != mChangImageButton ? mChangImageButton : (TextView) findViewById(R.id.picture_edit_change);
        return mChangImageButton;
    }

    public View getCutImageButton() {
        mCutImageButton = null != mCutImageButton ? mCutImageButton : findViewById(R.id.picture_edit_cut);
        return mCutImageButton;
    }

    @Override
    public void setMakaOperateView(MakaOperateView makaOperateView) {
        super.setMakaOperateView(makaOperateView);
        mChangeAndCutImageUtil.setImageModel(makaOperateView);
        // Only these two view types change the panel; any other type keeps the previous delete
        // visibility, icon and text.
        if (makaOperateView instanceof MakaImageView) {
        	mDelete.setVisibility(View.VISIBLE);
        	mChangImageButton.setCompoundDrawables(null, KeyboardUtil.getDrawable(R.drawable.maka_edit1_img,getContext()), null, null);
        	mChangImageButton.setText(R.string.maka_change_image);
        } else if (makaOperateView instanceof MakaGalleryImageView) {
        	mDelete.setVisibility(View.GONE);
        	mChangImageButton.setCompoundDrawables(null, KeyboardUtil.getDrawable(R.drawable.maka_edit3_imggroup,getContext()), null, null);
        	mChangImageButton.setText(R.string.maka_chang_image_group);
        }
    }

    public MakaOperateView getMakaOperateView() {
        return mMakaOperateView;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference to the cached views, not by id.
        if (v == mChangImageButton) {
        	mChangeAndCutImageUtil.changeImage();
            mActivity.onClickChangeOrCutImage(this);
            StatUtil.recordClick("Editor_ChangePic_ClickKey");
        } else if (v == mCutImageButton) {
        	StatUtil.recordClick("Editor_CropPic_ClickKey");
            mChangeAndCutImageUtil.cutImage();
            mActivity.onClickChangeOrCutImage(this);
        }else if (v == mDelete){
        	StatUtil.recordClick("Editor_DeletePic_ClickKey");
        	// Delete needs a listener; without one the click only records the stat event.
        	if (mOnChooseCutImageListener != null) {
                mOnChooseCutImageListener.onDeleteImageView();
            }
        }
    }

    public interface OnChoseCutImageListener {
        void onDeleteImageView();
    }
}
