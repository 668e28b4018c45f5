/*
 * Scales and fades ViewPager pages as they move off centre. Pages within one page width of the
 * centre shrink towards MIN_SCALE and fade towards ALPHA_SCALE; pages further away are given full
 * alpha.
 */
package com.garlanex.app.view.homepage;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public class ScaleFadePageTransformer implements ViewPager.PageTransformer {
    public final static float MIN_SCALE = 0.85f;

    private final static float ALPHA_SCALE = 0.5f;

    @Override
    public void transformPage(View view, float position) {//使用该函数设置动画
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        Log.e("TAG", view + " , " + position);//这里打印了position的值

        if(position < -1) {   // [-Infinity,-1)
            view.setAlpha(1);
        } else if(position <= 1) { // [-1,1]
            // Example: position 0.1 gives scale 0.9 and alpha 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67.
            // Any |position| of 0.15 or more clamps to scale 0.85 and alpha 0.5.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(ALPHA_SCALE + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - ALPHA_SCALE));
        } else {  // (1,+Infinity]
            view.setAlpha(1);
        }

    }
}
