/*
 * A three-part alignment picker. A press on the left, middle or right third of the layout shows
 * the matching icon in the child image view and reports LEFT, CENTER_HORIZONTAL or RIGHT gravity
 * to the listener. setGrivity shows the icon for a gravity chosen from outside, without notifying
 * the listener.
 */
package com.garlanex.app.view.createproject.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlanex.app.R;

public class MoveGravityView extends LinearLayout {

    public interface OnGravityClickListener {
        public void onGriviryClick(int gravity);
    }

    private int mWidth = 0;
    private ImageView mImageView = null;

    /**
     * mDrawable and mGravity are parallel arrays: index i of one must describe the same choice as
     * index i of the other.
     */
    private int[] mDrawable = new int[]{
            R.drawable.maka_edit3_left,
            R.drawable.maka_edit3_middle,
            R.drawable.maka_edit3_right,
    };

    private int[] mGravity = new int[]{
            Gravity.LEFT,
            Gravity.CENTER_HORIZONTAL,
            Gravity.RIGHT,
    };

    private OnGravityClickListener mOnGravityClickListener;

    public MoveGravityView(Context context) {
        super(context);
        initView();
    }

    public MoveGravityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MoveGravityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnGravityClickListener(OnGravityClickListener onGravityClickListener) {
        mOnGravityClickListener = onGravityClickListener;
    }

    /**
     * Looks the image view up only while it is still null. It is called again before each use, so
     * a child that is not yet present when the constructor runs is found later.
     */
    private void initView() {
        if (mImageView == null) {
            mImageView = (ImageView) findViewById(R.id.textgravityImage);
        }
    }

    public void setGrivity(int gravity) {
        initView();
        // A gravity not found in mGravity leaves the icon unchanged.
        for (int i = 0; i < mGravity.length; i++) {
            if (mGravity[i] == gravity) {
                mImageView.setImageResource(mDrawable[i]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The index is the touched third. For example, width 300 and x=250 gives 250/100 = 2,
            // the right third; a touch at or past the right edge gives 3, which the next check
            // ignores.
            int index = (int) (event.getX() / (getWidth() / 3.0));
            if (index < 3) {
                initView();
                mImageView.setImageResource(mDrawable[index]);
                if (mOnGravityClickListener != null)
                    mOnGravityClickListener.onGriviryClick(mGravity[index]);
            }
        }
        return super.onTouchEvent(event);
    }
}
