/*
 * Draws its image cropped to a circle with an optional ring border. Each image setter turns the
 * new image into a bitmap. setup() then crops it to a centred square, wraps it in a BitmapShader,
 * works out the circle and border radii from the view size, and scales the shader to cover the
 * inner area. onDraw fills a circle with that shader and strokes the border. setup() also reruns
 * on size changes and border width changes.
 */
package com.garlanex.app.view.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlanex.app.view.createproject.view.MakaBgImage;

public class MakaCircleImageView extends MakaBgImage {
    private static final String TAG = "MakaCircleImageView";

    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final int DEFAULT_BORDER_WIDTH = ZERO;

    private final RectF borderRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float circleRadius;
    private float borderRadius;

    /**
     * ready stays false until the three-argument constructor finishes, because setup() uses final
     * fields that are still null while the superclass constructor runs. A setup requested before
     * then sets pendingSetup and runs at the end of that constructor.
     */
    private boolean ready;
    private boolean circleImage;
    private boolean pendingSetup;

    /**
     * This constructor leaves ready and circleImage false, so setup() only records pendingSetup
     * and onDraw uses the plain ImageView drawing.
     */
    public MakaCircleImageView(Context context) {
        super(context);
    }

    public MakaCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, ZERO);
    }

    public MakaCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(DEFAULT_SCALE_TYPE);
        borderWidth = ZERO;
        // Fully transparent, so the border ring is invisible until setBorderColor is called.
        borderColor = Color.parseColor("#00000000");

        ready = true;
        circleImage = true;

        if (pendingSetup) {
            setup();
            pendingSetup = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Always reports CENTER_CROP, whatever type setScaleType last applied.
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        super.setScaleType(scaleType);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null == getDrawable()) {
            return;
        }
        if (circleImage) {
            // The image circle is filled first and the border stroked over it; both are centred on
            // the view.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, imagePaint);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        // A colour change only needs the paint updated. A width change in setBorderWidth reruns
        // setup() because both radii and the shader offset depend on it.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // getDrawable() is read after the superclass call, so it returns the drawable just loaded
        // from the resource.
        bitmap = drawableToBitmap(getDrawable());
        setup();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap drawn;
                    if (drawable instanceof ColorDrawable) {
                        // A ColorDrawable becomes a single pixel of its colour, which the shader
                        // stretches over the whole circle.
                        drawn = Bitmap.createBitmap(ONE, ONE, BITMAP_CONFIG);
                    } else {
                        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                            drawn = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                        } else {
                            // A drawable without a positive intrinsic size yields null, as does
                            // running out of memory below. setup() then returns without touching
                            // the shader.
                            return bitmap;
                        }
                    }

                    Canvas canvas = new Canvas(drawn);
                    drawable.setBounds(ZERO, ZERO, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = drawn;
                } catch (OutOfMemoryError e) {
                }
            }
        }
        return bitmap;
    }

    private void setup() {
        if (!ready) {
            pendingSetup = true;
            return;
        }

        if (null == bitmap) {
            return;
        }
        // For example, a 400×300 bitmap becomes its middle 300×300 square. A bitmap that is
        // already square keeps its size on later calls.
        bitmap = cropToSquare(bitmap);

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());
        // For example, a 200×200 view with borderWidth 4 gives borderRadius = min(196/2, 196/2) =
        // 98. borderRect then runs from 4 to 196, so circleRadius = 96, and the stroke centred on
        // 98 spans 96 to 100.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);

        borderRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        circleRadius = Math.min(borderRect.height() / 2.0f, borderRect.width() / 2.0f);

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;
        shaderMatrix.set(null);
        // Scales the bitmap to cover borderRect, cropping and centring its relatively wider side.
        // For example, a 300×300 bitmap in a 192×192 rect takes the else branch, with scale = 0.64
        // and dy = 0.
        if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
            scale = borderRect.height() / bitmapHeight;
            dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = borderRect.width() / bitmapWidth;
            dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds the centring offset, and adding borderWidth moves
        // the image inside the border.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }

    public boolean isCircleImage() {
        return circleImage;
    }

    public void setCircleImage(boolean b) {
        circleImage = b;
        updateScaleType();
    }

    /**
     * Circle mode uses CENTER_CROP; otherwise FIT_XY stretches the image to the view in the plain
     * drawing path.
     */
    private void updateScaleType() {
        if (circleImage) {
            super.setScaleType(DEFAULT_SCALE_TYPE);
        } else {
            super.setScaleType(ScaleType.FIT_XY);
        }
    }

    /**
     * Keeps the centred square of the shorter side; the offset (width - height) / 2 trims both
     * ends equally.
     */
    private Bitmap cropToSquare(Bitmap b) {
        int width = b.getWidth();
        int height = b.getHeight();
        if (width > height) {
            return Bitmap.createBitmap(b, (width - height) / 2, 0, height, height);
        } else {
            return Bitmap.createBitmap(b, 0, (height - width) / 2, width, width);
        }
    }
}
