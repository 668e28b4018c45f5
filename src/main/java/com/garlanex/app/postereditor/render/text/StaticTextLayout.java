/*
 * A StaticLayout subclass that changes no layout behaviour: each constructor passes its arguments
 * unchanged to the matching StaticLayout constructor, and the two overrides below only return the
 * superclass value.
 */
package com.garlanex.app.postereditor.render.text;

import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class StaticTextLayout extends StaticLayout{
    public StaticTextLayout(CharSequence source, TextPaint paint, int width, Alignment align, float spacingmult, float spacingadd, boolean includepad) {
        super(source, paint, width, align, spacingmult, spacingadd, includepad);
    }

    public StaticTextLayout(CharSequence source, int bufstart, int bufend, TextPaint paint, int outerwidth, Alignment align, float spacingmult, float spacingadd, boolean includepad) {
        super(source, bufstart, bufend, paint, outerwidth, align, spacingmult, spacingadd, includepad);
    }

    /**
     * In this truncating form, ellipsize picks where text is cut with an ellipsis once it runs
     * past ellipsizedWidth pixels.
     */
    public StaticTextLayout(CharSequence source, int bufstart, int bufend, TextPaint paint, int outerwidth, Alignment align, float spacingmult, float spacingadd, boolean includepad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
        super(source, bufstart, bufend, paint, outerwidth, align, spacingmult, spacingadd, includepad, ellipsize, ellipsizedWidth);
    }

    /**
     * Both overrides only delegate, so callers get exactly the platform line metrics.
     */
    @Override
    public int getLineTop(int line) {
        return super.getLineTop(line);
    }

    @Override
    public int getLineDescent(int line) {
        return super.getLineDescent(line);
    }
}
