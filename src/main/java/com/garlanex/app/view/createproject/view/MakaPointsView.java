/*
 * A horizontal row of dots that shows how many pages there are and which one is current.
 * addPostions creates dots only as needed and hides extras instead of removing them. setPageViewId
 * moves the white highlight from the previously selected dot to the new one.
 */
package com.garlanex.app.view.createproject.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlanex.app.R;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.view.createproject.util.MakaCreateView;

/****
 * 提示预览的点点数量
 */
public class MakaPointsView extends LinearLayout {

    /**
     * Starts at 0 to match the first dot, which is created white.
     */
    private int mSelectIndex = 0;

    public MakaPointsView(Context context) {
        super(context);
    }

    public MakaPointsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 增加一个点点
     */
    private void addPosition(int i) {
        int size = KeyboardUtil.dpToPx(7);
        int leftMargin = KeyboardUtil.dpToPx(7);
        int imageId = R.drawable.maka_postion_circle_alpha;
        // The first dot starts highlighted and gets no left margin; the others are translucent and
        // spaced 7dp apart.
        if (i == 0) {
            leftMargin = 0;
            imageId = R.drawable.maka_postion_white_circle;
        }
        ImageView imageView = MakaCreateView.createImageView(getContext());
        LinearLayout.LayoutParams marginLParams = MakaCreateView
                .createLinearLayoutLayoutParams(0, leftMargin, size, size);
        imageView.setImageResource(imageId);
        addView(imageView, marginLParams);

    }

    /**
     * 重绘点点数量
     * 
     * @param size
     *            要显示的点点数量
     */
    public void addPostions(int size) {
        // Dots are reused: shrinking hides the children from size upward, and growing adds only
        // the missing ones. After that, the first size dots are made visible again.
        int childCount = getChildCount();
        if (childCount > size) {
            for (int i = size; i < childCount; i++) {
                View childView = getChildAt(i);
                childView.setVisibility(View.GONE);
            }
        }
        if (childCount < size) {
            for (int i = childCount; i < size; i++) {
                addPosition(i);
            }
        }
        for (int i = 0; i < size; i++) {
            View childView = getChildAt(i);
            childView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重绘点的状态
     */
    public void setPageViewId(int index) {
        // The bound is the child count, so a hidden dot can still be selected.
        if (index < getChildCount()) {
            ImageView lastImageView = (ImageView) getChildAt(mSelectIndex);
            lastImageView
                    .setImageResource(R.drawable.maka_postion_circle_alpha);
            ImageView imageView = (ImageView) getChildAt(index);
            imageView.setImageResource(R.drawable.maka_postion_white_circle);
            mSelectIndex = index;
        }
    }

}
