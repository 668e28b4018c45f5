package com.garlanex.app.common.imagecrop;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Matrices and corner arrays of the crop view; corners are {x0, y0, x1, y1, ...} in the order
 * top-left, top-right, bottom-right, bottom-left.
 */
public class MatrixUtils {

    private MatrixUtils() {
    }

    public static float[] getCorners(RectF r) {
        return new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
    }

    /**
     * The smallest rectangle holding all the points.
     */
    public static RectF cornersToRect(float[] corners) {
        RectF r = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < corners.length; i += 2) {
            float x = corners[i - 1];
            float y = corners[i];
            r.left = Math.min(r.left, x);
            r.right = Math.max(r.right, x);
            r.top = Math.min(r.top, y);
            r.bottom = Math.max(r.bottom, y);
        }
        r.sort();
        return r;
    }

    /**
     * Moves every point into bounds; for the corners of a rectangle this leaves the intersection.
     */
    public static void constrainCorners(RectF bounds, float[] corners) {
        for (int i = 1; i < corners.length; i += 2) {
            corners[i - 1] = CropGeometry.clamp(corners[i - 1], bounds.left, bounds.right);
            corners[i] = CropGeometry.clamp(corners[i], bounds.top, bounds.bottom);
        }
    }

    /**
     * Sets dst to map the crop rectangle into screen, as large as fits and centred. False for an
     * empty crop.
     */
    public static boolean computeCropMatrix(Matrix dst, RectF crop, RectF screen) {
        if (crop == null || screen == null) {
            return false;
        }
        return dst.setRectToRect(crop, screen, Matrix.ScaleToFit.CENTER);
    }

    /**
     * Sets dst to turn the image by rotation degrees about its centre and then map the turned
     * outer bounds into screen, as large as fits and centred. False if a rectangle is empty or the
     * rotation is not a multiple of 90 degrees.
     */
    public static boolean computeImageMatrix(Matrix dst, RectF image, RectF outer, RectF screen, int rotation) {
        RectF rotatedOuter = new RectF();
        dst.setRotate(rotation, image.centerX(), image.centerY());
        if (!dst.mapRect(rotatedOuter, outer)) {
            return false;
        }
        Matrix fit = new Matrix();
        if (!fit.setRectToRect(rotatedOuter, screen, Matrix.ScaleToFit.CENTER)) {
            return false;
        }
        dst.postConcat(fit);
        return true;
    }
}
