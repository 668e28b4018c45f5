/*
 * Draws one dot per page in a row: the dot at mCurrentPage is opaque white and the others are
 * half-transparent white. A PagedView pushes the count through setPageCount and the selection
 * through onPageSelected, and onPageScrolled changes nothing. The natural size is 7 dp per dot
 * plus 10 dp between dots, on a row 7 dp tall.
 */
package im.maka.uilib.view.pagedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a PagedView, with the current page's dot filled.
 */
public class PagedViewIndicator extends View implements PageChangeListener {
    private static final int DOT_DP = 7;
    private static final int GAP_DP = 10;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPageCount;
    private int mCurrentPage;
    private int mSelectedColor = Color.WHITE;
    private int mNormalColor = Color.argb(128, 255, 255, 255);

    public PagedViewIndicator(Context context) {
        super(context);
    }

    public PagedViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagedViewIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPageCount(int pageCount) {
        // Only a real change asks for a new layout, because the measured width depends on the
        // count.
        if (mPageCount != pageCount) {
            mPageCount = pageCount;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void onPageScrolled(int toPage, int fromPage) {
    }

    @Override
    public void onPageSelected(int toPage, int fromPage) {
        mCurrentPage = toPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // With 4 pages at density 2 this is (4×7 + 3×10) × 2 = 116 px wide and 14 px tall; 0 pages
        // gives width 0.
        int width = (int) ((mPageCount * DOT_DP + Math.max(0, mPageCount - 1) * GAP_DP) * density);
        int height = (int) (DOT_DP * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount <= 0) {
            return;
        }
        // The radius fits the smaller of the height and each dot's share of the width, so dots
        // shrink rather than overlap when the view gets less room.
        float radius = Math.min(getHeight(), getWidth() / (float) mPageCount) / 2f;
        // With several dots the first and last touch the edges and the rest are spaced evenly
        // between them; a single dot is centred.
        float step = mPageCount > 1 ? (getWidth() - 2 * radius) / (mPageCount - 1) : 0;
        float startX = mPageCount > 1 ? radius : getWidth() / 2f;
        for (int i = 0; i < mPageCount; i++) {
            mPaint.setColor(i == mCurrentPage ? mSelectedColor : mNormalColor);
            canvas.drawCircle(startX + i * step, getHeight() / 2f, radius, mPaint);
        }
    }
}
