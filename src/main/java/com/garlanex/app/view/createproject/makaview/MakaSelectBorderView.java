/*
 * A selection frame drawn around the chosen item on the page. It inflates a layout with six drag
 * handles. It shows the two side handles for text items or the four corner handles for image
 * items, and strokes a rectangle inset by mSpace from its own edges. setBorderSize and
 * setAllBorderSize place it through FrameLayout margins, padded by mSpace around the item. During
 * a drag, moveLayout lays it out directly, and clearMove resets the size it caches. isDragView
 * hit-tests a touch against the handles, so setBorderSize must run first to give mSpace a value
 * other than zero.
 */
package com.garlanex.app.view.createproject.makaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garlanex.app.R;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.view.createproject.MakaPageView;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;

public class MakaSelectBorderView extends FrameLayout {

    /**
     * Inflated handle layout that fills this frame; moveLayout lays it out explicitly to the
     * cached frame size.
     */
    private View mOperateView;
    private View mDragViewRight;
    private View mDragViewLeft;
    private View mDragViewTopLeft;
    private View mDragViewTopRight;
    private View mDragViewBottomLeft;
    private View mDragViewBottomRight;

    /**
     * Gap between the item's edges and this frame's edges: 2 for a page view, defaultSpace
     * otherwise, set only in setBorderSize and zero before then.
     */
    private int mSpace;
    //用来设置page的size
    private int mPageViewHeight = -1;
    /**
     * Parent page size, captured on the first setBorderSize call while still -1; nothing in this
     * class resets it.
     */
    private int mPageViewWidth = -1;
    //间距
    final int defaultSpace = KeyboardUtil.dipToPx(10.0F);

    /**
     * Frame size cached for the current drag; -1 means moveLayout recomputes it from the dragged
     * view, and clearMove puts it back to -1.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    private float mLineWidth = KeyboardUtil.dipToPx(1.0F);

    public MakaSelectBorderView(Context context) {
        super(context);
        initView();
        // A FrameLayout skips onDraw by default, so this is needed for the border rectangle to be
        // painted.
        setWillNotDraw(false);
    }

    /**
     * Handle codes returned by isDragView, which returns -1 when no handle is hit.
     */
    static class Gravity {

        public static final int LEFT = 1;
        public static final int RIGHT = 2;
        public static final int TOP_LEFT = 3;
        public static final int TOP_RIGHT = 4;
        public static final int BOTTOM_RIGHT = 5;
        public static final int BOTTOM_LEFT = 6;
    }

    static class Info {
        /**
         * Defaults to -1, the same value isDragView uses for no handle.
         */
        public int type = -1;
    }

    private void initView() {
        // Inflated without a root and then added with MATCH_PARENT params, so the handle layout
        // always spans the whole frame.
        mOperateView = LayoutInflater.from(getContext()).inflate(R.layout.view_select_border, null);
        LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mOperateView, mLayoutParams);

        mDragViewRight = mOperateView.findViewById(R.id.dragRight);
        mDragViewLeft = mOperateView.findViewById(R.id.dragLeft);

        mDragViewTopLeft = mOperateView.findViewById(R.id.topAndLeft);
        mDragViewTopRight = mOperateView.findViewById(R.id.topAndRight);
        mDragViewBottomLeft = mOperateView.findViewById(R.id.bottomAndLeft);
        mDragViewBottomRight = mOperateView.findViewById(R.id.bottomAndRight);
    }

    /**
     * A text item shows only the left and right handles, and an image item (shape views included,
     * as they extend MakaImageView) shows only the four corners. Any other type hides all six, and
     * a null view leaves visibility unchanged.
     */
    public void show(MakaOperateView view) {
        int dragViewTypeImage = View.GONE;
        int dragViewTypeText = View.GONE;
        if (view != null) {
            if (view instanceof MakaTextView) {
                dragViewTypeText = View.VISIBLE;
            } else if (view instanceof MakaImageView) {
                dragViewTypeImage = View.VISIBLE;

            }
            setImageDragView(dragViewTypeImage);
            setTextDragView(dragViewTypeText);
        }
    }

    private void setImageDragView(int value) {
        mDragViewTopLeft.setVisibility(value);
        mDragViewTopRight.setVisibility(value);
        mDragViewBottomLeft.setVisibility(value);
        mDragViewBottomRight.setVisibility(value);
    }

    private void setTextDragView(int value) {
        mDragViewRight.setVisibility(value);
        mDragViewLeft.setVisibility(value);
    }

    /**
     * Handles are tested in a fixed order (right, left, bottom-left, bottom-right, top-left,
     * top-right), so where two overlap the earlier one wins.
     */
    public int isDragView(MotionEvent event) {
        int type = -1;
        if (isDrag(event, mDragViewRight)) {
            type = Gravity.RIGHT;
        } else if (isDrag(event, mDragViewLeft)) {
            type = Gravity.LEFT;
        } else if (isDrag(event, mDragViewBottomLeft)) {
            type = Gravity.BOTTOM_LEFT;
        } else if (isDrag(event, mDragViewBottomRight)) {
            type = Gravity.BOTTOM_RIGHT;
        } else if (isDrag(event, mDragViewTopLeft)) {
            type = Gravity.TOP_LEFT;
        } else if (isDrag(event, mDragViewTopRight)) {
            type = Gravity.TOP_RIGHT;
        }
        return type;
    }

    /**
     * Adds this frame's left and top to the handle's own offsets, so the event must be in this
     * frame's parent coordinates. Edges are inclusive: with frame left 100, handle left 5 and
     * width 20, x 110 gives 5, which counts as a hit.
     */
    private boolean isDrag(MotionEvent event, View view) {
        int left = view.getLeft() + this.getLeft();
        int top = view.getTop() + this.getTop();
        float x = event.getX() - left;
        float y = event.getY() - top;
        if (x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * l and t are the item's new top-left, and the frame sits mSpace above and left of it. With
     * mSpace 10, a 200x100 view and l=50, t=30, the frame gets bounds (40,20,260,140). The size
     * comes from the first call of a drag and is kept until clearMove.
     */
    public void moveLayout(int l, int t, View view) {
        int rB = l - mSpace;
        int tB = t - mSpace;
        if (mWidth == -1 || mHeight == -1) {
            mWidth = view.getWidth() + mSpace * 2;
            mHeight = view.getHeight() + mSpace * 2;
        }
        int rightBottomWidth = rB + mWidth;
        int rightBottomHeight = tB + mHeight;
        layout(rB, tB, rightBottomWidth, rightBottomHeight);
        mOperateView.layout(0, 0, mWidth, mHeight);
    }

    /**
     * Pads the item by mSpace on all four sides with no clipping to the page. For example, item
     * (5,5,100,50) with mSpace 10 gives margins (-5,-5) and size 120x70.
     */
    public void setAllBorderSize(MakaOperateView makaOperateView) {
        int cropLeft = makaOperateView.getViewLeft() - mSpace;
        int cropTop = makaOperateView.getViewTop() - mSpace;
        int cropWidth = makaOperateView.getViewWidth() + mSpace * 2;
        int cropHeightChange = makaOperateView.getViewHeight() + mSpace * 2;
        setLayoutParams(cropLeft, cropTop, cropWidth, cropHeightChange);
    }

    public void setBorderSize(MakaOperateView makaOperateView) {
        // The parent must be a MakaView, or the cast throws ClassCastException.
        setBorderSize(makaOperateView, (MakaView) getParent());
    }

    /**
     * Sizes the frame to hug the item but clips it so it runs at most halfSpace past the page
     * edges. The page view itself gets space 2 and a frame equal to the page.
     */
    public void setBorderSize(MakaOperateView makaOperateView, MakaView parentView) {
        int left = 0;
        int top = 0;
        int width = 0;
        int height = 0;
        int space;
        if (makaOperateView instanceof MakaPageView) {
            //如果是做pageview的边框设置 设置边框为2
            space = 2;
            mSpace = space;
        } else {
            mSpace = defaultSpace;
            space = defaultSpace;
        }
        // With a 10 px space this is 5; integer division drops the half for odd spaces.
        int halfSpace = mSpace / 2;
        if (mPageViewHeight == -1 || mPageViewWidth == -1) {
            mPageViewHeight = parentView.getHeight();
            mPageViewWidth = parentView.getWidth();
        }
        // The page itself gets a frame at margins 0,0 covering exactly the page size.
        if (makaOperateView == parentView) {
            width = mPageViewWidth;
            height = mPageViewHeight;
        } else {
            int widthChild;
            int heightChild;
            int rightChild;
            int bottomChild;
            // Used when the item touches the left or top edge. There the frame starts at
            // -halfSpace instead of -space, so only half the padding hangs outside the page.
            int allSpace = space * 3 / 2;
            // With space 10, an item at left 3 gives left -5 and widthChild 15, while an item at
            // left 40 gives left 30 and widthChild 20.
            if (makaOperateView.getViewLeft() <= halfSpace) {
                widthChild = allSpace;
                left = -halfSpace;
            } else {
                widthChild = space * 2;
                left = makaOperateView.getViewLeft() - space;
            }

            if (makaOperateView.getViewTop() <= halfSpace) {
                heightChild = allSpace;
                top = -halfSpace;
            } else {
                heightChild = space * 2;
                top = makaOperateView.getViewTop() - space;
            }

            width = makaOperateView.getViewWidth() + widthChild;
            height = makaOperateView.getViewHeight() + heightChild;

            int widthTemp = mPageViewWidth;
            int heightTemp = mPageViewHeight;
            // An item wider than the page that sticks out on the left only counts its visible
            // part. With page 300, item left -50 and width 400, width is 20+400-50=370, which
            // exceeds 300 and so becomes 310.
            if (makaOperateView.getViewWidth() > mPageViewWidth && makaOperateView.getViewLeft() < 0) {
                width = widthChild + makaOperateView.getViewWidth() + makaOperateView.getViewLeft();
                if (width > mPageViewWidth) {
                    width = mPageViewWidth + space;
                }

            } else {
                // Clips the right side to halfSpace past the page. With page 300, item left 40 and
                // width 280, left is 30 and width 300; 330 is at least 300, so width becomes
                // 300-30+5=275.
                rightChild = halfSpace;
                if (left + width >= widthTemp) {
                    width = widthTemp - left + rightChild;
                }
                // When snapped to -halfSpace, adds the item's left back. An item at left 3 with
                // width 100 gets 115+3=118, so the frame ends 10 past the item's right edge.
                if (left == -halfSpace) {
                    width += makaOperateView.getViewLeft();
                }
            }
            // Same rules as the horizontal case, applied to top and height.
            if (makaOperateView.getViewHeight() > mPageViewHeight && makaOperateView.getViewTop() < 0) {
                height = heightChild + makaOperateView.getViewHeight() + makaOperateView.getViewTop();
                if (height > mPageViewHeight) {
                    height = mPageViewHeight + space;
                }

            } else {
                bottomChild = halfSpace;
                if (top + height >= heightTemp) {
                    height = heightTemp - top + bottomChild;
                }
                if (top == -halfSpace) {
                    height += makaOperateView.getViewTop();
                }
            }

        }
        setLayoutParams(left, top, width, height);
    }

    /**
     * Replaces any earlier params with a fresh set built only from these margins and size, then
     * invalidates so the inset rectangle is redrawn at the new size.
     */
    private void setLayoutParams(int l, int t, int widthChange, int heightChange) {
        LayoutParams mLayoutParams = new LayoutParams(widthChange, heightChange);
        mLayoutParams.leftMargin = l;
        mLayoutParams.topMargin = t;
        setLayoutParams(mLayoutParams);
        invalidate();
    }

    /**
     * Call at the end of a drag so the next moveLayout measures the view again instead of keeping
     * the old size.
     */
    public void clearMove() {
        mWidth = -1;
        mHeight = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is inset by mSpace on every side, so it lies on the item's edges when the
        // frame is mSpace larger all round. A new Paint is built on every draw.
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF02B9FF);
        paint.setStrokeWidth(mLineWidth);

        canvas.drawRect(new RectF(mSpace, mSpace, getWidth() - mSpace,
                        getHeight() - mSpace),
                paint);
    }
}
