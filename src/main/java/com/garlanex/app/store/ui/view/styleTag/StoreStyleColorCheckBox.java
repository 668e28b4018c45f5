/*
 * Round color swatch for one TagModel whose name is a color string such as #FF3366. setModel
 * parses the name into the fill color, and onDraw paints a filled circle plus a thin ring when the
 * model is selected. A click toggles the model's selected flag and calls invalidate, so the next
 * draw shows the new state. The selection lives in the shared model object, not in the view.
 */
package com.garlanex.app.store.ui.view.styleTag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.store.model.TagStyleModel;

public class StoreStyleColorCheckBox extends AppCompatImageView {
    private Context context;
    private TagStyleModel.TagModel model;
    /**
     * -1 means not set. On its first pass, onDraw derives the radius from the view size and keeps
     * that value for later draws.
     */
    int radius = -1;
    int offsetX = 0;
    int offsetY = 0;
    int color = 0;
    private Paint paint;

    public StoreStyleColorCheckBox(Context context) {
        super(context);
        init(context, null);
    }

    public StoreStyleColorCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StoreStyleColorCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setViewColor(int color) {
        this.color = color;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Index 0 of the styleable is read as the initial color, defaulting to blue when the
        // attribute is absent. setModel later replaces it with the color parsed from the tag name.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StoreStyleColorCheckBox);
        if (ta != null) {
            color = ta.getColor(0, Color.BLUE);
            ta.recycle();
        }
        this.paint = new Paint();
        paint.setAntiAlias(true);
        initClickListener();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    private void initClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!isModelSelected());
            }
        });
    }

    public void setChecked(boolean isCheck) {
        model.setSelected(isCheck);
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    public void setModel(TagStyleModel.TagModel tagModel) {
        model = tagModel;
        // Color.parseColor throws IllegalArgumentException when the name is not a color string, so
        // only color tags may be bound here.
        setViewColor(Color.parseColor(model.getName()));
        setChecked(isModelSelected());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int cx = getWidth() / 2;
        if (radius == -1) {
            if (w >= h) {
                radius = h / 2;
            } else {
                radius = w / 2;
            }
        }
        // Worked example: a 100x80 view gives radius 40 (half the smaller side). The fill circle
        // then has radius 32, and when selected, a 2-pixel ring is drawn at radius 35 just outside
        // it.
        int blackItem = radius - 8;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx + offsetX, cx + offsetY, blackItem, paint);
        if (isModelSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#FF3366"));
            paint.setStrokeWidth(2);
            canvas.drawCircle(cx + offsetX, cx + offsetY, blackItem + 3, paint);
        }
        setBackground(ContextCompat.getDrawable(context, R.drawable.shadow));
        super.onDraw(canvas);
    }


    public boolean isModelSelected() {
        return model == null ? false : model.isSelected();
    }
}
