/*
 * Shows a selectable aspect-ratio option as a label drawn inside an outline frame, on top of the
 * normal TextView rendering. The label and the width and height of the ratio come from XML
 * attributes through loadAttributes, or later from setRatio. onMeasure and drawFrame share one
 * sizing rule: the short side is 24dp and the long side is a whole multiple of 24dp. drawFrame
 * must run before drawLabel, because it fills the shared bounds that drawLabel centers the text
 * in. Selection state picks the green or gray colour for both the text and the frame.
 */
package com.garlanex.app.postereditor.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import com.garlanex.app.R;
import com.garlanex.app.postereditor.resource.model.CutoutRatioData;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.Locale;

public class CutoutRatioTextView extends AppCompatTextView {
    private static final String TAG = "CutoutRatioTextView";

    /**
     * Ratio sides as given, for example 16 and 9; zero when not set.
     */
    private float ratioWidth;
    private float ratioHeight;
    /**
     * Width divided by height, or 0 when either side is not positive.
     */
    private float ratio;
    /**
     * Label drawn inside the frame; drawFrame fills it with "W:H" when it is empty.
     */
    private String text;
    private Paint paint;
    /**
     * Reused each frame; drawFrame sets it and drawLabel then centers the text in it.
     */
    private Rect bounds = new Rect();
    private RectF cutoutRect = new RectF();

    public CutoutRatioTextView(Context context) {
        this(context, null);
    }

    public CutoutRatioTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutRatioTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context.obtainStyledAttributes(attrs, R.styleable.CutoutRatioTextView));
    }

    /**
     * Reads the styleable entries by index: 0 is the label, 1 the width and 2 the height, with
     * missing floats taken as 0.
     */
    private void loadAttributes(TypedArray ta) {
        setGravity(Gravity.CENTER_HORIZONTAL);
        text = ta.getString(0);
        ratioWidth = ta.getFloat(1, 0f);
        ratioHeight = ta.getFloat(2, 0f);

        if (ratioWidth <= 0 || ratioHeight <= 0) {
            ratio = 0;
        } else {
            ratio = ratioWidth / ratioHeight;
        }

        // The stroke style also applies to the label, so drawLabel draws outlined glyphs; text
        // size 12 is in pixels.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12);
        setFocusColor(getResources().getColor(R.color.green_cutout_text_focus));
    }

    /**
     * Selected state maps to the given colour and every other state to the gray resource; the
     * paint colour set here is replaced by the selection colour in onDraw.
     */
    public void setFocusColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        }
        setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{0}
                },
                new int[]{
                        color,
                        ContextCompat.getColor(getContext(), R.color.gray_cutout_text_unfocus)
                }
        ));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only a wrap-content style constraint on either axis replaces the size measured by super;
        // exact sizes are kept. For 9:16, ceil(16/9) = 2 gives 24dp by 48dp; unset sides of 0:0
        // fall through to 24dp square.
        if (widthSpecMode == MeasureSpec.AT_MOST || heightMeasureMode == MeasureSpec.AT_MOST) {
            if (ratioWidth < ratioHeight) {
                double temp = Math.ceil(ratioHeight / ratioWidth);
                setMeasuredDimension(ScreenUtils.dpToPx(24), (int) Math.ceil(temp * ScreenUtils.dpToPx(24)));
            } else if (ratioWidth > ratioHeight) {
                double temp = Math.ceil(ratioWidth / ratioHeight);
                setMeasuredDimension((int) Math.ceil(temp * ScreenUtils.dpToPx(24)), ScreenUtils.dpToPx(24));
            } else {
                setMeasuredDimension(ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(24));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Repeated on every draw so the frame follows selection changes without a call to
        // setFocusColor.
        if (isSelected()) {
            paint.setColor(getResources().getColor(R.color.green_cutout_text_focus));
        } else {
            paint.setColor(getResources().getColor(R.color.gray_cutout_text_unfocus));
        }
        // Frame first: it sets the bounds that drawLabel uses for centering.
        drawFrame(canvas);
        drawLabel(canvas);
    }

    private void drawFrame(Canvas canvas) {
        canvas.getClipBounds(bounds);
        if (TextUtils.isEmpty(text)) {
            // Integer casts drop any fraction, so 4.5 and 3 give "4:3"; the result is kept in text
            // for later draws.
            text = String.format(Locale.CHINA, "%d:%d", (int) ratioWidth, (int) ratioHeight);
        }
        paint.setStrokeWidth(ScreenUtils.dpToPx(2));
        //默认项，需要画四个角的直角
        if (text.equals(getResources().getString(R.string.text_cutout_default))) {
            // The default option gets 10-pixel corner brackets on the full clip bounds instead of
            // a closed frame.
            canvas.drawLine(bounds.left, bounds.top, bounds.left + 10, bounds.top, paint);
            canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.top + 10, paint);
            canvas.drawLine(bounds.left, bounds.bottom, bounds.left, bounds.bottom - 10, paint);
            canvas.drawLine(bounds.left, bounds.bottom, bounds.left + 10, bounds.bottom, paint);
            canvas.drawLine(bounds.right - 10, bounds.top, bounds.right, bounds.top, paint);
            canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.top + 10, paint);
            canvas.drawLine(bounds.right - 10, bounds.bottom, bounds.right, bounds.bottom, paint);
            canvas.drawLine(bounds.right, bounds.bottom - 10, bounds.right, bounds.bottom, paint);
        } else {
            // Same sizing as onMeasure, anchored at the clip's top-left: 16:9 gives ceil(16/9) =
            // 2, so the frame is 48dp wide and 24dp tall.
            bounds.right = bounds.left + ScreenUtils.dpToPx(24);
            if (ratioWidth < ratioHeight) {
                double ratio = Math.ceil(ratioHeight / ratioWidth);
                bounds.bottom = (int) (bounds.top + Math.ceil(ratio * ScreenUtils.dpToPx(24)));
            } else if (ratioWidth > ratioHeight) {
                double ratio = Math.ceil(ratioWidth / ratioHeight);
                bounds.bottom = bounds.top + ScreenUtils.dpToPx(24);
                bounds.right = (int) (bounds.left + Math.ceil(ratio * ScreenUtils.dpToPx(24)));
            } else {
                bounds.bottom = bounds.top + ScreenUtils.dpToPx(24);
            }

            cutoutRect.set(bounds);
            Logger.log(TAG, "round rect left : "+cutoutRect.left);
            Logger.log(TAG, "round rect top : "+cutoutRect.top);
            Logger.log(TAG, "round rect right : "+cutoutRect.right);
            Logger.log(TAG, "round rect bottom : "+cutoutRect.bottom);
            
            canvas.drawRoundRect(cutoutRect, 10, 10, paint);
        }
    }


    /**
     * Takes its colour from the paint that onDraw already set; only the stroke width is changed
     * here.
     */
    private void drawLabel(Canvas canvas) {
        paint.setStrokeWidth(ScreenUtils.dpToPx(1));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Subtracting half of top plus bottom centers the glyph box vertically: with top -11 and
        // bottom 3 the baseline sits 4 pixels below the center.
        int baseLineY = (int) (bounds.centerY() - top / 2 - bottom / 2);
        canvas.drawText(text, bounds.centerX(), baseLineY, paint);
    }


    /**
     * Only a zero height resets the ratio here, so a negative height gives a negative ratio. There
     * is no invalidate or requestLayout call, so the new label and frame show after the next
     * measure and draw.
     */
    public void setRatio(CutoutRatioData data) {
        this.text = data.getName();
        this.ratioWidth = data.getWidth();
        this.ratioHeight = data.getHeight();
        if (ratioWidth <= 0 || ratioHeight == 0) {
            ratio = 0;
        } else {
            ratio = ratioWidth / ratioHeight;
        }
    }

    public float getRatio() {
        return this.ratio;
    }
}
