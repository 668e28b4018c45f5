/*
 * Custom view that draws a row-major grid of color cells and lets the user pick one by tapping.
 * The selected cell gets a stroke outline and a blurred shadow bitmap. The constructor reads
 * styled attributes and pads every side by the selection radius. onMeasure then derives the cell
 * size and spacing, onSizeChanged builds the shadow bitmap from that cell size, and onDraw lays
 * out the cells. Touches are mapped to a cell through indexAt, and selectColor stores the color
 * and notifies the listener. Subclasses can replace the palette through getDefaultColors and the
 * cell rendering through drawColorCell.
 */
package com.garlanex.app.postereditor.editor.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.postereditor.utils.ColorParser;
import com.garlanex.app.postereditor.utils.ViewUtil;
import com.garlanex.app.util.log.Logger;

public class ColorPickerView extends View {
    /**
     * Palette of ARGB ints used when no color attribute is given. It has 54 entries, which fills
     * exactly the default 18 columns by 3 rows.
     */
    public static final int[] DEFAULT_COLORS = new int[]{
            -16777216, -4568245, -5880802, -4876032, -12342985, -16743271, -16683852, -13295219,
            -8706206, -13881034, -2467238, -3184834, -2771453, -10830770, -16343111, -16022831,
            -11256390, -6936195, -10392973, -1675904, -2392486, -1980882, -9254040, -13256495,
            -13265967, -9873730, -5353063, -6578264, -618850, -1329304, -1650081, -7940227,
            -10824997, -10836005, -8820286, -4494935, -3288874, -343606, -604805, -1645948,
            -5640030, -7610134, -7617558, -5397538, -2715962, -1, -271648, -10082,
            -527460, -3473979, -4981509, -4989188, -3818508, -1266210,
    };

    /**
     * Shared by drawColorCell, which subclasses also use, and by the selection outline, so onDraw
     * resets its style at the start of each frame.
     */
    protected final Paint paint = new Paint();
    protected int cellWidth;
    protected int cellHeight;
    /**
     * Both spacings start at 0. onMeasure sets them from the ratios only while they are still 0,
     * so the first measured value is kept afterwards.
     */
    protected int horizontalSpacing;
    protected int verticalSpacing;
    protected int[] colors = DEFAULT_COLORS; // 颜色值
    protected int cols = 18; // 列数
    private int selectedColor;
    /**
     * Serves as the outline stroke width, the blur radius of the shadow bitmap and the padding on
     * every side.
     */
    private float selectRadius = 3;
    private int strokeColor = Color.WHITE;
    private Bitmap shadowBitmap;
    protected int rows = 3; // 行数
    /**
     * Cell hit on ACTION_DOWN, or -1. A move over a different cell is compared against it.
     */
    private int touchIndex = -1;
    private RectF selectRect = new RectF();
    /**
     * Filled by extractAlpha with the x and y offset that lines the blurred bitmap up with the
     * unblurred rectangle.
     */
    private int[] shadowOffset = new int[2];
    private int fixedHeight;
    private int fixedWidth;
    protected float widthRatio;
    protected float heightRatio;
    private int maxWidth;
    private int maxHeight;
    private OnColorSelectListener onSelectColorListener;

    protected int[] getDefaultColors() {
        return DEFAULT_COLORS;
    }

    public ColorPickerView(Context context) {
        this(context, null, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values are read by position in the styleable array: 0 colors, 1 cols, 2 rows, 3 and 4
        // fixed width and height, 5 and 6 max width and height, 7 and 8 width and height ratios, 9
        // select radius, 10 stroke color.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView, defStyleAttr, 0);
        cols = a.getInt(1, cols);
        rows = a.getInt(2, rows);
        // cellWidth and cellHeight are still 0 here, so an absent attribute yields 0, which
        // onMeasure treats as "derive the size from the layout".
        fixedHeight = a.getDimensionPixelOffset(4, cellHeight);
        fixedWidth = a.getDimensionPixelOffset(3, cellWidth);
        widthRatio = a.getFloat(7, widthRatio);
        heightRatio = a.getFloat(8, heightRatio);
        maxWidth = a.getDimensionPixelOffset(5, 0);
        maxHeight = a.getDimensionPixelOffset(6, 0);
        String colorString = a.getString(0);
        if (colorString != null && colorString.length() > 0) {
            // The attribute is a comma-separated list, and each entry that ColorParser cannot read
            // becomes transparent.
            String[] sColors = colorString.split(",");
            colors = new int[sColors.length];
            for (int i = 0; i < sColors.length; i++) {
                colors[i] = ColorParser.parseColor(sColors[i], Color.TRANSPARENT);
            }
        } else {
            // This overridable method runs during the superclass constructor, before any subclass
            // fields are assigned.
            colors = getDefaultColors();
        }

        selectRadius = a.getDimension(9, selectRadius);
        strokeColor = a.getColor(10, strokeColor);
        // Padding by the truncated radius leaves room for the outline and shadow around the edge
        // cells.
        int padding = (int) selectRadius;

        a.recycle();

        ViewUtil.setPadding(this, padding, padding, padding, padding);

        // When exactly one of rows and cols is 0, it is derived from the color count. For example,
        // 54 colors with rows 3 and cols 0 give cols 18.
        if (rows > 0 && cols == 0) {
            cols = colors.length / rows;
        } else if (rows == 0 && cols > 0) {
            rows = colors.length / cols;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cell size set by onMeasure is already known here, so the shadow bitmap matches the
        // cells.
        setupSelectShadow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int cw, ch;

        if (fixedWidth == 0) {
            // 根据宽度,均分宽度
            cw = (widthSize - getPaddingLeft() - getPaddingRight()) / cols;
        }

        // 计算布局宽度,高度
        int layoutWidth = (widthSize - getPaddingLeft() - getPaddingRight() - horizontalSpacing * (cols - 1)) / cols;
        int layoutHeight = (heightSize - getPaddingBottom() - getPaddingTop() - verticalSpacing * (rows - 1)) / rows;

        if (maxHeight > 0) {
            layoutHeight = Math.min(layoutHeight, maxHeight);
        }
        if (maxWidth > 0) {
            layoutWidth = Math.min(layoutWidth, maxWidth);
        }

        // Fixing one dimension yields square cells of that size. With neither fixed, an exact axis
        // decides a square size; with both exact, or neither, width and height come from their own
        // axes.
        if (fixedWidth == 0 && fixedHeight != 0) { // cw=0,ch!=0
            cw = ch = fixedHeight;
        } else if (fixedWidth != 0 && fixedHeight == 0) {// cw!=0,ch==0
            ch = cw = fixedWidth;
        } else if (fixedWidth == 0 && fixedHeight == 0) {// cw==0,ch==0
            if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                cw = ch = layoutWidth;
            } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                cw = ch = layoutHeight;
            } else if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                cw = layoutWidth;
                ch = layoutHeight;
            } else {
                cw = layoutWidth;
                ch = layoutHeight;
            }
        } else { // cw!=0,ch!=0
            cw = fixedWidth;
            ch = fixedHeight;
        }

        cellWidth = cw;
        cellHeight = ch;

        // 根据比例计算水平间隔
        if (horizontalSpacing == 0 && widthRatio > 0) {
            horizontalSpacing = (int) (cellWidth * widthRatio);
        }
        if (verticalSpacing == 0 && heightRatio > 0) {
            verticalSpacing = (int) (cellHeight * heightRatio);
        }

        // 计算布局宽度，高度
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = cellWidth * cols + horizontalSpacing * (cols - 1) + getPaddingLeft() + getPaddingRight();
        }

        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = cellHeight * rows + verticalSpacing * (rows - 1) + getPaddingLeft() + getPaddingRight();
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    protected void setupSelectShadow() {
        //生成用于描边、阴影图
        if (colors != null && colors.length > 0) {
            if (shadowBitmap != null) {
                shadowBitmap.recycle();
            }

            // The bitmap is a white rectangle the size of one cell plus the radius on each side.
            // The outer blur and alpha extraction turn it into a glow mask.
            Bitmap temp = Bitmap.createBitmap((int) (cellWidth + selectRadius * 2), (int) (cellHeight + selectRadius * 2), Bitmap.Config.ARGB_8888);
            temp.eraseColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setMaskFilter(new BlurMaskFilter(selectRadius, BlurMaskFilter.Blur.OUTER));
            shadowBitmap = temp.extractAlpha(paint, shadowOffset);
        }
        // Redraws even when there are no colors, so setColors and setCols always refresh the view.
        invalidate();
    }

    public int getColorCount() {
        return colors == null ? 0 : colors.length;
    }

    protected void drawColorCell(Canvas canvas, int color, int left, int top, int right, int bottom) {
        //把颜色填充到列表项目中
        paint.setColor(color);
        canvas.drawRect(left, top, right, bottom, paint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cols != 0 && rows != 0 && colors != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            selectRect.setEmpty();
            // The previous frame left the paint in STROKE style with the stroke color, so it is
            // reset before filling cells.
            paint.setStyle(Paint.Style.FILL);
            // Growing the selection rectangle by half the stroke width puts the inner edge of the
            // centred stroke on the cell border.
            float width = selectRadius / 2;
            int count = getColorCount();
            for (int i = 0; i < count; i++) {
                int color = colorAt(i);
                drawColorCell(canvas, color, left, top, left + cellWidth, top + cellHeight);

                // The match is by color value, so with duplicate colors the last matching cell is
                // the one outlined.
                if (selectedColor == color) {
                    // 用于设置选择的阴影，和线的样式
                    selectRect.set(left - width, top - width, left + cellWidth + width, top + cellHeight + width);
                }

                left += cellWidth + horizontalSpacing;
                // Wraps to a new row after every cols cells, which gives row-major order.
                if ((i % cols) == (cols - 1)) {
                    left = getPaddingLeft();
                    top += cellHeight + verticalSpacing;
                }
            }

            if (!selectRect.isEmpty()) {
                // 绘制边框
                if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
                    // The shadow is drawn at alpha 102 out of 255, and the alpha is restored
                    // afterwards for the outline.
                    paint.setAlpha(102);
                    canvas.drawBitmap(shadowBitmap,
                            selectRect.left + shadowOffset[0] - width,
                            selectRect.top + shadowOffset[0] - width, paint);
                    paint.setAlpha(255);
                }
                paint.setStrokeWidth(selectRadius);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor);
                paint.setShadowLayer(selectRadius, 0, 0, 0x90000000);
                canvas.drawRect(selectRect, paint);
                // Clearing the shadow layer keeps the next frame's cell fills from getting a
                // shadow.
                paint.clearShadowLayer();
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float touchX = event.getX();
        float touchY = event.getY();
        int index = -1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchIndex = indexAt(touchX, touchY);
                // The gesture is claimed only when the finger goes down on a cell.
                return touchIndex != -1;
            case MotionEvent.ACTION_MOVE:
                index = indexAt(touchX, touchY);
                if (touchIndex != index)
                    return false;
                break;
            case MotionEvent.ACTION_UP:
                // The color chosen is the cell under the finger on release, not the cell from
                // ACTION_DOWN.
                index = indexAt(touchX, touchY);
                if (index > -1) {
                    selectColor(colorAt(index));
                }
                break;
        }

        return true;
    }

    private void selectColor(int color) {
        // Picking the already selected color neither notifies the listener nor redraws.
        if (selectedColor != color) {
            this.selectedColor = color;
            if (onSelectColorListener != null) {
                onSelectColorListener.onColorSelected(color);
            }
            invalidate();
        }
    }

    private int colorAt(int index) {
        return index >= 0 && index < colors.length ? colors[index] : Color.TRANSPARENT;
    }

    private int indexAt(float touchX, float touchY) {
        int index = -1;
        int colIndex, rowIndex;
        touchX -= getPaddingLeft();
        touchY -= getPaddingRight();
        // A touch in a gap belongs to the cell on its left. With a cellWidth of 30 and spacing of
        // 6, an x of 32 gives floor(32 / 36) = 0 and an x of 70 gives 1.
        colIndex = (int) Math.floor(touchX / (cellWidth + horizontalSpacing));
        if (colIndex >= 0 && colIndex < cols) {
            rowIndex = (int) Math.floor(touchY / (cellHeight + verticalSpacing));
            if (rowIndex >= 0 && rowIndex < rows) {
                Logger.debug("ColorPickerView", "findColorAt: x=" + touchX + ", y=" + touchY);
                Logger.debug("ColorPickerView", "findColorAt: colIndex=" + colIndex + ", rowIndex=" + rowIndex);
                // Row-major index. Because the last row may be only partly filled, the result is
                // checked against the color count.
                index = colIndex + (rowIndex * cols);
                if (index < 0 || index >= colors.length) {
                    index = -1;
                }
            }
        }
        return index;
    }

    public int[] getColors() {
        return colors;
    }

    /**
     * Only the shadow bitmap is rebuilt and the view redrawn. rows and the cell size keep their
     * values until the next measure.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        setupSelectShadow();
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
        setupSelectShadow();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Unlike a tap, this sets the color without notifying the listener.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    public OnColorSelectListener getOnSelectColorListener() {
        return onSelectColorListener;
    }

    public void setOnSelectColorListener(OnColorSelectListener onSelectColorListener) {
        this.onSelectColorListener = onSelectColorListener;
    }

    public interface OnColorSelectListener {
        void onColorSelected(int color);
    }
}
