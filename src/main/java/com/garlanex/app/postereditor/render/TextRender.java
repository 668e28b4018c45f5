/*
 * Renders a text element through an inner TextView whose look comes from element attributes
 * dispatched by setupAttribute: content, color, size, alignment, font tag, line height and letter
 * spacing. calcLineSpacing turns the font size, the line height multiple and the font metrics into
 * extra line spacing, and it is re-run when content, size, typeface or the multiple change and on
 * attach. onMeasure both sizes and places the TextView, since onLayout is empty. Fonts come from
 * the project file cache or arrive later through a TypefaceManager listener, and height changes
 * are stored in the element's "h" attribute.
 */
package com.garlanex.app.postereditor.render;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanex.app.postereditor.PosterConfig;
import com.garlanex.app.postereditor.editor.base.ElementUtils;
import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.resource.TypefaceManager;
import com.garlanex.app.postereditor.utils.CommonUtil;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.util.log.Logger;

public class TextRender extends ElementRender<Element> {
    public  static final String VALIGN_MIDDLE = "middle";
    public static final String VALIGN_TOP = "top";
    public static final String VALIGN_BOTTOM = "bottom";
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_RIGHT = "right";
    private TextView textView;
    private int verticalGravity;
    private int horizontalGravity;
    private int textColor;
    public static final String TAG3 = "TextRender";
    private float letterSpacing;
    private float lineSpacing;
    /**
     * Applies a loaded font and ignores a null result; setFontUrl registers it, and it is removed
     * before each new font request and on detach.
     */
    private TypefaceManager.TypefaceLoadListener fontListener = new TypefaceManager.TypefaceLoadListener() {
       @Override
       public void onTypefaceLoaded(Font source, Typeface typeface) {
           if(typeface != null){
               setTypeface(typeface);
           }
       }
   };


    @Override
    protected View createInnerView(Context context) {
        textView = new TextView(context);
        // fix 文本绘制高度，排除字体顶部空白
        textView.setIncludeFontPadding(false);
        return textView;
    }

    /**
     * Sets a 25dp minimum height, starts with zero width and that height, and turns off child
     * clipping so text shifted above the top by negative line spacing is not cut; the TextView's
     * outline and bounds clipping can only be switched off from API 21.
     */
    public TextRender(Context context) {
        super(context);

        setMinimumHeight(CommonUtil.dpToPxWithContext(getContext(), 25f));
        setLayoutParams(new ViewGroup.LayoutParams(0, getMinimumHeight()));
        setClipChildren(false);
        if(Build.VERSION.SDK_INT >= 21){
            textView.setClipToOutline(false);
            textView.setClipBounds(null);
        }
    }

    /**
     * Left empty: the TextView is positioned in onMeasure instead.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    /**
     * Measures twice. The first pass, capped at 65536 px, gives the natural text height;
     * |lineSpacing| is added and the result is clamped to the minimum size, then the TextView is
     * re-measured at exactly that height and laid out shifted down by lineSpacing/2. Example: size
     * 40, ascent-to-descent 47 and multiple 1.5 give lineSpacing 13 and y 6.5; a first-pass height
     * of 100 gives h 113 and a layout from 6 to 119.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float y = lineSpacing / 2f;

        Log.i(TAG3, "y=" + y);
        textView.measure(getChildMeasureSpec(widthMeasureSpec, 0, ViewGroup.LayoutParams.MATCH_PARENT),
                MeasureSpec.makeMeasureSpec(65536, MeasureSpec.AT_MOST));

        int h = (int) (Math.abs(lineSpacing) + textView.getMeasuredHeight());
        int w  = textView.getMeasuredWidth();
        h = Math.max(h, getSuggestedMinimumHeight());
        w = Math.max(w, getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSizeAndState(w, widthMeasureSpec, 0),
                resolveSizeAndState(h, heightMeasureSpec, 0));
        setWidth(w);
        setHeight(h);
        textView.measure(getChildMeasureSpec(widthMeasureSpec, 0, ViewGroup.LayoutParams.MATCH_PARENT),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        // Widens only the child's layout width to the first character's advance so that character
        // always fits; the measured dimension set above stays unchanged.
        if(textView.getText().length() > 0){
            float measureWidth = textView.getPaint().measureText(textView.getText(), 0, 1);
            if(w < measureWidth){
                w = (int) Math.ceil(measureWidth);
            }
        }
        textView.layout(0, (int) y, w, (int) (y +h));

        Element data = getData();
        int tw = textView.getWidth();
        // tw is the TextView width from its earlier layout; the text is measured as one line with
        // newlines removed, so the ratio passed on grows past 1 when the text wraps.
        if(data != null && tw > 0){
            float width = textView.getPaint().measureText(textView.getText().toString().replaceAll("\\n",""));
            data.getAccessor().getObject("measureTextRatio", width / tw);
        }
        Log.i(TAG3, "textView:top=" + textView.getTop() + ",bottom" + textView.getBottom());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recomputes lineSpacing from the current paint so the first measure after attaching uses
        // the current font metrics.
        calcLineSpacing(lineHeightMultiple);
    }

    @Override
    protected void layoutInnerView(View innerView, int availableW, int availableH) {
        // Passes the TextView's own measured height instead of availableH, so the parent's
        // available height does not stretch the text box.
        super.layoutInnerView(innerView, availableW, innerView.getMeasuredHeight());
        innerView.invalidate();
    }

    @Override
    protected int getInitInnerViewHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Both font keys read the "fontTag" value; the size default is PosterConfig.marginSize
     * truncated to int; letter spacing arrives in hundredths, so 5 becomes 0.05, which TextView
     * reads in ems; any other key goes to the superclass.
     */
    @Override
    protected void setupAttribute(String key, PropertyMap pm) {
        switch (key) {
            case "con":
                setContent(pm.getString(key));
                break;
            case "ftcolor":
                setTextColor(pm.getIntAt(key));
                Logger.debug("TextRender", " color change:" + pm.getString(key));
                break;
            case "ftsize":
                setTextSize(pm.getIntOrDefault(key, (int) PosterConfig.marginSize));
                break;
            case "textalign":
                setTextAlign(pm.getStringOrDefault(key, ALIGN_LEFT));
                break;
            case "fontTag":
            case "fontUrl":
                setFontUrl(pm.getStringOrDefault("fontTag", null));
                break;
            case "lineheight":
                setLineHeightMultiple(pm.getFloat(key, 1f));
                break;
            case "letterSpacing":
                setLetterSpacing(pm.getFloatValue(key) / 100f);
                break;
            default:
                super.setupAttribute(key, pm);
        }
    }

    /**
     * 按数据中的 fontTag 设置字体，值为空时恢复默认字体
     * @see #setupAttribute(String, PropertyMap)
     */
    private void setFontUrl(String fontUrl) {
        // Removes the listener before any new request; an empty or null tag then restores the
        // default typeface.
        TypefaceManager fontManager = TypefaceManager.getInstance();
        fontManager.removeCallback(fontListener);
        if (TextUtils.isEmpty(fontUrl) || fontUrl == null) {
            setTypeface(null);
        } else {
            String fontTag = this.getData().getAccessor().getString("fontTag");
            Font font = new Font();
            //因为projectFileManager是根据fontId 来获取和存储字体的，所以在此要专门封装字体的fontIdNo
            // font只是作为一个载体，才把fontIdNo 放在里面进行操作
            font.setFontIdNo(fontTag);
            Typeface typeface = getProjectFiles().getTypeface(font);

            // 有缓存就直接使用，否则异步加载
            if (typeface!= null){
                setTypeface(typeface);
            } else {
                fontManager.addCallback(font, fontListener);
            }
        }
    }

    /**
     * The spacing recompute and relayout are posted 20 ms later; calcLineSpacing reads the paint's
     * font metrics, which change with the typeface, and null selects the default typeface.
     */
    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                calcLineSpacing(lineHeightMultiple);
                requestLayout();
            }
        }, 20);
    }

    @Override
    protected int getLayoutParamHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }




    @Override
    public void setData(Element data) {
        super.setData(data);
        // 将当前高度写入数据 h 值
        data.getAccessor().getObject("h", Integer.valueOf(getHeight()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TypefaceManager.getInstance().removeCallback(fontListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Element data = getData();
        // 高度变化时同步数据 h 值
        if(data != null && h != oldh){
            data.setAttribute("h", h);
        }
    }

    public void setContent(String con) {
        textView.setText(ElementUtils.htmlToText(con));
        calcLineSpacing(lineHeightMultiple);
    }

    public void setTextAlign(String align) {
        if (align != null) {
            horizontalGravity = toGravity(align);
            // Combined with the stored vertical gravity so changing one axis keeps the other.
            textView.setGravity(this.horizontalGravity | this.verticalGravity);
        }
    }

    /**
     * Any value other than the three constants maps to LEFT.
     */
    public static int toGravity(@NonNull String align) {
        int gravity;
        switch (align) {
            case ALIGN_LEFT:
                gravity = Gravity.LEFT;
                break;
            case ALIGN_RIGHT:
                gravity = Gravity.RIGHT;
                break;
            case ALIGN_CENTER:
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            default:
                // 默认左对齐
                gravity = Gravity.LEFT;
                break;
        }
        return gravity;
    }

    /**
     * An unrecognised value leaves verticalGravity unchanged but still re-applies the combined
     * gravity; null does nothing.
     */
    public void setTextVAlign(String vAlign) {
        if (vAlign != null) {
            switch (vAlign) {
                case VALIGN_TOP:
                    verticalGravity = Gravity.TOP;
                    break;
                case VALIGN_MIDDLE:
                    verticalGravity = Gravity.CENTER_VERTICAL;
                    break;
                case VALIGN_BOTTOM:
                    verticalGravity = Gravity.BOTTOM;
                    break;
            }
            textView.setGravity(this.horizontalGravity | this.verticalGravity);
        }
    }

    public void setTextSize(float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // 字号改变后重新计算行间距
        calcLineSpacing(lineHeightMultiple);
        requestLayout();
    }

    public float getTextSize() {
        return textView.getTextSize();
    }

    /**
     * textColor keeps the color as passed, so 0x00123456 is stored but shown as 0xff123456;
     * onOpacityChanged reuses only its RGB part.
     */
    public void setTextColor(int color) {
        textColor = color;
        // 透明度为 0 时按不透明颜色显示
        if(Color.alpha(color) == 0){
            color |= 0xff000000;
        }
        textView.setTextColor(color);
    }

    @Override
    protected void onOpacityChanged(int opacityValue) {
        // Replaces the alpha byte with opacityValue, expected 0 to 255: 128 with textColor
        // 0xff336699 gives 0x80336699.
        textView.setTextColor((opacityValue << 24) | (textColor & 0x00ffffff));
        textView.postInvalidate();
    }

    public void setBoldText(boolean isBoldText) {
        textView.getPaint().setFakeBoldText(isBoldText);
    }

    public boolean buildClipPath() {
        return textView.getPaint().isFakeBoldText();
    }

    public void setItalicText(boolean isItalicText) {
        textView.getPaint().setTextSkewX(isItalicText ? -0.25f : 0.0f);
    }

    public boolean isItalicText() {
        // Exact comparison: only the skew of -0.25 applied by setItalicText counts as italic.
        return textView.getPaint().getTextSkewX() == -0.25f;
    }

    public void setUnderlineText(boolean isUnderlineText) {
        textView.getPaint().setUnderlineText(isUnderlineText);
    }

    public boolean isUnderlineText() {
        return textView.getPaint().isUnderlineText();
    }

    public void setThrulineText(boolean isThrulineText) {
        textView.getPaint().setStrikeThruText(isThrulineText);

    }

    public boolean isThruText() {
        return textView.getPaint().isStrikeThruText();
    }

    /**
     * Defaults to 1 and is read by every calcLineSpacing call, including those from attach,
     * typeface, content and size changes.
     */
    private float lineHeightMultiple = 1f;
    public void setLineHeightMultiple(float lineHeightMultiple) {
        this.lineHeightMultiple = lineHeightMultiple;
        calcLineSpacing(this.lineHeightMultiple);
        requestLayout();
    }
    
    /**
     * 调整 top 位置测量间距
     */
    private void calcLineSpacing(float lineHeightMultiple) {
        float fontHeight = textView.getTextSize();
        Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
        float lineHeight = (fontMetrics.descent - fontMetrics.ascent);
        Log.i(TAG3, "calcLineSpacing:fontHeight=" + fontHeight + ",lineHeight=" + lineHeight);
        lineSpacing = fontHeight * lineHeightMultiple - lineHeight;
        textView.setLineSpacing(lineSpacing, 1);
    }

    /**
     * The value is kept on every API level but applied only from API 21.
     */
    private void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        if(Build.VERSION.SDK_INT >= 21){
            textView.setLetterSpacing(this.letterSpacing);
        }
    }
}
