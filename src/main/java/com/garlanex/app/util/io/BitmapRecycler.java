package com.garlanex.app.util.io;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapRecycler {

    private static final int BORDER_SOLID = 1;
    private static final int BORDER_DASHED = 2;

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * A copy of the bitmap with its corners rounded by radius pixels; the source is left as it is.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    public static Bitmap roundBitmap(Bitmap bitmap, float radius) {
        return roundCorners(bitmap, radius);
    }

    /**
     * Draws the background and border of params.view: mode is the fill colour (0 for none),
     * pointerId1 the border colour, pointerId2 the style (1 solid, 2 dashed), startX the border
     * width and startY the corner radius.
     */
    public static void drawBorder(Canvas canvas, TouchState params) {
        if (params == null || params.view == null) {
            return;
        }
        float inset = params.startX / 2;
        RectF rect = new RectF(inset, inset, params.view.getWidth() - inset, params.view.getHeight() - inset);
        float radius = params.startY;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (params.mode != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(params.mode);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        if (params.startX > 0 && (params.pointerId2 == BORDER_SOLID || params.pointerId2 == BORDER_DASHED)) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(params.startX);
            paint.setColor(params.pointerId1);
            if (params.pointerId2 == BORDER_DASHED) {
                paint.setPathEffect(new DashPathEffect(new float[]{params.startX * 3, params.startX * 2}, 0));
            }
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
