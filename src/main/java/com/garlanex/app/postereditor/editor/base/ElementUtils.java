/*
 * Static helpers for poster elements: rectangle math for scaling and cropping, type checks against
 * the "ptext" and "pic" keys, reading or filling in an element's cropData rectangle from its
 * PropertyMap, and conversion between the simple HTML stored for text and plain editable text. The
 * font helpers walk every page's children and read the fontTag of each text element. loadFontsSync
 * fetches each font through FontMission and must run off the main thread. RenderTouchListener uses
 * scaleRectAroundCenter and isTextType during gestures.
 */
package com.garlanex.app.postereditor.editor.base;

import android.graphics.RectF;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;

import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.Poster;
import com.garlanex.app.postereditor.model.PropertyMap;

import com.garlanex.app.postereditor.mission.FontMission;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.util.model.BaseDataModel;

import java.util.ArrayList;
import java.util.List;

public class ElementUtils {

    /**
     * Keeps the center fixed and multiplies width and height by scale, writing the result into
     * outRect. For example, frame (0,0,100,50) with scale 2 gives (-50,-25,150,75). outRect may be
     * the same object as frameRect, since every input value is read first.
     */
    public static void scaleRectAroundCenter(RectF frameRect, float scale, RectF outRect) {
        float ow = frameRect.width();
        float oh = frameRect.height();
        float cx = frameRect.centerX();
        float cy = frameRect.centerY();
        float w = ow * scale;
        float h = oh * scale;
        float l = cx - w / 2;
        float t = cy - h / 2;
        float r = l + w;
        float b = t + h;
        outRect.set(l, t, r, b);
    }

    /**
     * Treats out as a sub-rectangle of a width×height area and returns where the whole area lands
     * when that sub-rectangle is stretched to rectWidth×rectHeight at the origin. For example,
     * out=(10,20,60,70) in a 200×100 area with a 100×100 target gives scale 2 and result
     * (-20,-40,380,160). out is only read, and a zero-width or zero-height out divides by zero.
     */
    public static RectF mapRectToFrame(float width, float height, float rectWidth, float rectHeight, RectF out) {
        float left = out.left;
        float top = out.top;
        float ow = out.width();
        float oh = out.height();
        float scaleX = rectWidth / ow;
        float scaleY = rectHeight / oh;
        float offsetX = -left * scaleX;
        float offsetY = -top * scaleY;
        float right = offsetX + scaleX * width;
        float bottom = offsetY + scaleY * height;
        return new RectF(offsetX, offsetY, right, bottom);
    }

    /**
     * Given the source size, the scaled inner image box (inLeft, inTop, inW, inH) and the visible
     * crop box cropW×cropH, returns the crop window in source coordinates. For example, a 200×100
     * source drawn at 400×200 with offset (-40,-20) and a 100×100 box gives scale 2 and result
     * (20,10,70,60).
     */
    public static RectF computeCropRect(float orginWidth, float orgHeight, float cropW, float cropH,
                                        float inLeft, float inTop, float inW, float inH) {
        float scaleX = inW / orginWidth;
        float scaleY = inH / orgHeight;
        float x = -inLeft / scaleX;
        float y = -inTop / scaleY;
        float r = x + cropW / scaleX;
        float b = y + cropH / scaleY;
        return new RectF(x, y, r, b);
    }

    public static boolean isPicElement(Element element) {
        return element == null ? false : "pic".equals(element.getType());
    }

    public static boolean isTextElement(Element element) {
        return element == null ? false : "ptext".equals(element.getType());
    }

    public static boolean isTextType(String type) {
        return "ptext".equals(type);
    }

    public static boolean isPicType(String type) {
        return "pic".equals(type);
    }

    /**
     * An all-zero cropData is treated as absent. It is then derived with computeCropRect from the
     * element's orgWidth/orgHeight, w/h and inner image box, and each value is passed to getObject
     * under its cropData key. The method returns left/top/width/height as a RectF.
     */
    public static RectF getOrInitCropRect(Element element) {
        PropertyMap data = element.getAccessor();

        float left = data.getFloat("cropData.left", 0f);
        float top = data.getFloat("cropData.top", 0f);
        float w = data.getFloat("cropData.width", 0f);
        float h = data.getFloat("cropData.height", 0f);

        if (left == 0f && top == 0f && w == 0f && h == 0f) {
            //修复cropdata
            float inW = data.getFloatValue("inw");
            float inH = data.getFloatValue("inh");
            float inLeft = data.getFloatValue("inleft");
            float inTop = data.getFloatValue("intop");
            RectF rectF = computeCropRect(data.getFloatValue("orgWidth"), data.getFloatValue("orgHeight"),
                    data.getFloatValue("w"), data.getFloatValue("h"), inLeft, inTop, inW, inH);
            left = rectF.left;
            data.getObject("cropData.left", left);
            top = rectF.top;
            data.getObject("cropData.top", top);
            w = rectF.width();
            data.getObject("cropData.width", w);
            h = rectF.height();
            data.getObject("cropData.height", h);
        }

        return new RectF(left, top, left + w, top + h);
    }

    /**
     * Performs the same read as getOrInitCropRect but without the fallback, so missing keys give
     * an empty rect at the origin.
     */
    public static RectF readCropRect(PropertyMap pm) {
        float left = pm.getFloat("cropData.left", 0f);
        float top = pm.getFloat("cropData.top", 0f);
        float w = pm.getFloat("cropData.width", 0f);
        float h = pm.getFloat("cropData.height", 0f);
        return new RectF(left, top, left + w, top + h);
    }


    /**
     * Blocks, and throws IllegalStateException when called on the main looper's thread. A null
     * poster yields an empty list. Otherwise the result holds one Font per text element with a
     * non-empty, non-"default" fontTag and a non-empty fontUrl, duplicates included. When a load
     * yields no data, a bare Font carrying only the id is added instead.
     */
    public static List<Font> loadFontsSync(Poster poster) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("请在子线程调用！");
        }
        if (poster == null)
            return new ArrayList<>();
        int page_count = poster.getPageCount();
        List<Font> fontTags = new ArrayList<>();
        if (page_count > 0) {
            // A single FontMission is reused, with its font id reset before each synchronous load.
            FontMission fontMission = new FontMission(null);
            for (int i = 0; i < page_count; i++) {
                for (Element element : poster.getPage(i).getChildren()) {
                    if (isTextType(element.getType())) {
                        PropertyMap pm = element.getAccessor();
                        String fontTag = pm.getString("fontTag");
                        String fontUrl = pm.getString("fontUrl");
                        if (TextUtils.isEmpty(fontTag) || "default".equals(fontTag)
                                || TextUtils.isEmpty(fontUrl))
                            continue;
                        fontMission.setFontIdNo(fontTag);
                        BaseDataModel<Font> model = fontMission.loadDataSync();
                        Font font = new Font();
                        font.setFontIdNo(fontTag);
                        if (model != null && model.getData() != null) {
                            font = model.getData();
                        }
                        fontTags.add(font);
                    }
                }
            }
        }
        return fontTags;
    }

    public static CharSequence htmlToText(String content) {
        // "</br>" is dropped and "<br>"/"<br/>" become newlines. "&amp;" is decoded last so
        // "&amp;lt;" yields "&lt;", not "<". Null gives "".
        content = content == null ? "" : content.replaceAll("</?div>", "")
                .replaceAll("<span[^<>]*>", "").replaceAll("</span>", "")
                .replaceAll("</br>", "").replaceAll("<br/?>", "\n")
                .replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                .replaceAll("&nbsp;", " ").replaceAll("&amp;", "&");
        return content;
    }

    /**
     * Inverse of htmlToText: "&" is escaped first so the entities added for "<" and ">" are not
     * escaped a second time; newlines become "<br>".
     */
    public static String textToHtml(Editable content) {
        return content.toString().replaceAll("&", "&amp;")
                .replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                .replaceAll("\\n", "<br>");
    }

    /**
     * For each text element with a fontTag, records that tag under templateOriginFont when that
     * key is empty. If a Font with the same id is in list, it also clears the element's fontTag
     * and calls getObject for fontUrl with null. The given list is returned.
     */
    public static List<Font> filterFontList(Poster poster, @NonNull List<Font> list) {
        int page_count = poster.getPageCount();
        List<Font> fontTags = new ArrayList<>();
        if (page_count > 0) {
            for (int i = 0; i < page_count; i++) {
                for (Element element : poster.getPage(i).getChildren()) {
                    if (isTextType(element.getType())) {
                        PropertyMap pm = element.getAccessor();
                        String fontTag = pm.getString("fontTag");
                        if (TextUtils.isEmpty(fontTag)) {
                            continue;
                        }
                        Font font = new Font();
                        font.setFontIdNo(fontTag);
                        if (TextUtils.isEmpty(pm.getString("templateOriginFont")))
                            pm.getObject("templateOriginFont", fontTag);
                        // contains compares through Font.equals, and the Font built here carries
                        // only the id.
                        if (list != null && list.contains(font)) {
                            element.setAttribute("fontTag", null);
                            pm.getObject("fontUrl", null);
                            continue;
                        }
                        fontTags.add(font);
                    }
                }
            }
        }
        return list;
    }
}
