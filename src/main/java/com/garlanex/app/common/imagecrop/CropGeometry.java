/*
 * Static 2D geometry helpers for the crop code: line intersection and point-to-line projection on
 * {x1, y1, x2, y2} float arrays, small vector operations on two-element float arrays, rect scaling
 * and rounding, a fit-to-target scale factor, and reading uniform scale and rotation back out of
 * an android.graphics.Matrix. Every method is stateless, and the private constructor keeps the
 * class from being instantiated. The vector helpers other than subtractArrays read only indices 0
 * and 1, so longer arrays are accepted and their extra entries are ignored.
 */
package com.garlanex.app.common.imagecrop;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class CropGeometry {

    public static final float DEFAULT_SCALE = 0.9f;

    private CropGeometry() {
    }

    public static float clamp(float f, float min, float max) {

        // The upper bound is applied first, so if min exceeds max the result is always min.
        return Math.max(Math.min(f, max), min);

    }

    // Intersection point of two lines given as {x1, y1, x2, y2}; null if they are parallel
    public static float[] intersectLines(float[] line1,float[] line2){

        float x1 = line1[0];
        float y1 = line1[1];
        float x2 = line1[2];
        float y2 = line1[3];
        float x3 = line2[0];
        float y3 = line2[1];
        float x4 = line2[2];
        float y4 = line2[3];

        float dx1,dy1,dx2,dy2,dx3,dy3;

        dx1 = x1 - x2;
        dy1 = y1 - y2;
        dx2 = x2 - x4;
        dy2 = y4 - y2;
        dx3 = x3 - x4;
        dy3 = y3 - y4;

        // m is the cross product of the two direction vectors, up to sign. It is exactly zero for
        // parallel, coincident or degenerate lines, so nearly parallel lines still pass and give a
        // very distant point.
        float m = dy1 * dx3 - dx1 * dy3;

        if (m == 0){
            return null;
        }else{
            float D = dx2 * dy3 + dx3 * dy2;
            return new float[]{
                    D/m*dx1 + x2,
                    D/m*dy1 + y2
            };
        }

    }



    // Vector from the point to its projection on the line {x1, y1, x2, y2}; null if the line is degenerate
    public static float[] pointToSegmentOffset(float[] ptA,float[] segmentLine){
        float xA = ptA[0];
        float yA = ptA[1];
        float xB = segmentLine[0];
        float yB = segmentLine[1];
        float xC = segmentLine[2];
        float yC = segmentLine[3];

        float dx = xC-xB;
        float dy = yC-yB;
        if (dx == 0 && dy == 0){
            return null;
        }else{
            // u is the projection parameter along B to C and is not clamped to [0, 1], so the foot
            // point can fall beyond either endpoint. Example: A = (1, 1) with line {0,0,2,0} gives
            // u = 0.5, foot (1, 0) and result (0, -1).
            float u = ((xA-xB)*dx+(yA-yB)*dy)/(dx*dx+dy*dy);
            float[] ptS = new float[]{
                    xB + u * (xC-xB),
                    yB + u * (yC-yB)
            };
            return new float[]{
                    ptS[0]-ptA[0],
                    ptS[1] - ptA[1]
            };

        }

    }

   public static float dot(float[] v1,float[] v2){
       return v1[0] * v2[0] + v1[1] * v2[1];
   }

    public static float[] normalize(float[] v1){
       // A zero-length vector gives NaN components, since float 0/0 is NaN.
       float length = (float) Math.sqrt(v1[0]*v1[0] + v1[1]*v1[1]);
       return new float[]{
               v1[0]/length,
               v1[1]/length
       };
    }


    public static float scalarProjection(float[] v1,float[] v2){
        float length = (float) Math.sqrt(v2[0]*v2[0]+ v2[1]*v2[1]);
        // This is the signed length of v1's component along v2's direction; it is negative when
        // the angle between them exceeds 90 degrees.
        return dot(v1,v2)/length;

    }

    public static float[] vectorBetween(float[] v1,float[] v2){
       return new float[]{v2[0] - v1[0], v2[1] - v1[1]};
    }

    public static float[] unitVectorBetween(float[] v1,float[] v2){

        float[] v = new float[]{v2[0] - v1[0], v2[1] - v1[1]};
        float length = (float) Math.sqrt(v[0]*v[0]+v[1]*v[1]);
        v[0] /= length;
        v[1] /= length;
        return v;
    }

    public static void scaleRect(RectF rect,float scale){
        // All four edges are scaled about the origin (0, 0), not about the rect's center, and the
        // passed rect itself is changed.
        rect.set(rect.left*scale,rect.top*scale,rect.right*scale,rect.bottom*scale);
    }

    public static float[] subtractArrays(float[] v1,float[] v2){
        // Mismatched lengths return null; otherwise every element is subtracted, not just the
        // first two.
        if(v1.length != v2.length) return null;
        float[] ret = new float[v1.length];
        for(int i = 0;i<ret.length;i++){

            ret[i] = v1[i] - v2[i];
        }
        return ret;
    }

    public static float length(float[] v){
       return (float) Math.sqrt(v[0]*v[0]+v[1]*v[1]);
    }

    public static float fitScale(float curWidth, float curHeight
            , float targetWidth, float targetHeight) {
        float scale = 1.0f;
        // The method returns 1 when either current side is zero, which avoids division by zero, or
        // when the size already matches. Otherwise the smaller ratio keeps the whole content
        // inside the target. Example: 200x100 into 100x100 gives min(0.5, 1.0) = 0.5.
        if (curHeight != 0.0f
                && curWidth != 0.0f
                && (curWidth != targetWidth
                || curHeight != targetHeight)) {
            float horzScale = targetWidth / curWidth;
            float vertScale = targetHeight / curHeight;
            scale = Math.min(horzScale, vertScale);
        }
        return scale;
    }

    public static Rect toRect(RectF rect) {
        return new Rect(Math.round(rect.left)
                , Math.round(rect.top)
                , Math.round(rect.right)
                , Math.round(rect.bottom));
    }

    @SuppressLint("FloatMath")
    public static float distance(float x, float y, float x2, float y2) {
        final float x_diff = x - x2;
        final float y_diff = y - y2;

        return (float) Math.sqrt(x_diff * x_diff + y_diff * y_diff);
    }

    public static float angleDegrees(float cx, float cy, float x, float y) {

        final float y_diff = cy - y;
        final float x_diff = cx - x;

        // This is the angle of the vector from (x, y) to (cx, cy), in degrees within [-180, 180].
        return (float) Math.toDegrees(Math.atan2(y_diff, x_diff));
    }

    public static float getMatrixScale(Matrix matrix) {
        float[] mvalues = new float[9];
        matrix.getValues(mvalues);
        float scalex = mvalues[Matrix.MSCALE_X];
        float skewy = mvalues[Matrix.MSKEW_Y];

        // For a matrix built from rotation and uniform scale, scaleX = s·cosθ and skewY = s·sinθ,
        // so this hypotenuse equals s. With skew or non-uniform scale it is only an approximation.
        return (float) Math.sqrt(scalex * scalex + skewy * skewy);
    }

    public static float getMatrixRotation(Matrix matrix) {
        float[] mvalues = new float[9];
        matrix.getValues(mvalues);
        float scalex = mvalues[Matrix.MSCALE_X];
        float skewx = mvalues[Matrix.MSKEW_X];
        // Since scaleX = s·cosθ and skewX = -s·sinθ, atan2(-skewX, scaleX) recovers θ, returned in
        // degrees rounded to a whole number in [-180, 180].
        return (float) Math.round(Math.atan2(-skewx, scalex) * (180 / Math.PI));
    }
}
