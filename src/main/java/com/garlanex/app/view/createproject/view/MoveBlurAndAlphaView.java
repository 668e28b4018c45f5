/*
 * An image button split into a blur half and an opacity half. A press on the left half reports a
 * blur selection and a press on the right half an opacity selection, and the image swaps to match.
 * In BLUR_AND_NOT_ALPHA mode the halves are ignored and touches go straight to ImageView.
 */
package com.garlanex.app.view.createproject.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.garlanex.app.R;

public class MoveBlurAndAlphaView extends ImageView {

    public interface OnBlurAndAlphaSelectListener {
        public void onBlurClick();

        public void onAlphaClick();
    }

    public static final int BLUR_AND_ALPHA = 0; // 有模糊和透明度
    public static final int BLUR_AND_NOT_ALPHA = 1; // 有模糊, 没有透明度
    /**
     * Starts at -1, which matches neither constant, so before setType is called touches use the
     * two-half split.
     */
    private int mType = -1;
    private int[] mDrawable = new int[]{
            R.drawable.maka_blur_1,
            R.drawable.maka_opacity,
    };

    private OnBlurAndAlphaSelectListener mOnBlurAndAlphaSelectListener;

    public MoveBlurAndAlphaView(Context context) {
        super(context);
    }

    public MoveBlurAndAlphaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Type 0 shows the first drawable of mDrawable, type 1 a separate blur-only drawable, and
     * other values keep the current image. In every case the listener then gets onBlurClick, so a
     * listener must be set before this is called.
     */
    public void setType(int type) {
        mType = type;
        if (type == 0) {
            this.setImageResource(mDrawable[0]);
        } else if (type == 1) {
            this.setImageResource(R.drawable.maka_blur_2);
        }
        mOnBlurAndAlphaSelectListener.onBlurClick();
    }

    public void setOnBlurAndAlphaSelectListener(OnBlurAndAlphaSelectListener onBlurAndAlphaSelectListener) {
        mOnBlurAndAlphaSelectListener = onBlurAndAlphaSelectListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mType == BLUR_AND_NOT_ALPHA) {
            return super.onTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only ACTION_DOWN chooses a half. For example, with width 200 and x=120, 120 <
                // 100 is false, so opacity is chosen.
                if ((int) event.getX() < getWidth() / 2) {
                    onBlurClick();
                } else {
                    onAlphaClick();
                }
            }
            return super.onTouchEvent(event);
        }
    }

    public void onBlurClick() {
        onBlurAndAlphaClick(0);
    }

    public void onAlphaClick() {
        onBlurAndAlphaClick(1);
    }

    /**
     * type indexes mDrawable, so only 0 and 1 are valid here.
     */
    private void onBlurAndAlphaClick(int type) {
        if (type == 0) {
            mOnBlurAndAlphaSelectListener.onBlurClick();
        } else if (type == 1) {
            mOnBlurAndAlphaSelectListener.onAlphaClick();
        }
        this.setImageResource(mDrawable[type]);
    }
}
