/*
 * Builds posters, pages and elements from JSON or from a type name, and sets the display scale.
 * Poster and page loading call refresh first, then divide the target display width by the width of
 * the page, or of the poster's first page, to get the scale, and store both widths in
 * PosterConfig. The element factories choose the class from the type tag, stamp text elements with
 * a font version and refresh the result.
 */
package com.garlanex.app.postereditor.model;

import android.support.annotation.Nullable;

import com.garlanex.app.postereditor.PosterConfig;
import com.garlanex.app.util.json.JsonException;
import com.garlanex.app.util.json.JsonObject;

public class ElementFactory {

    public static Poster loadPoster(JsonObject jsonObject, int showWidth) {
        Poster poster = new Poster(jsonObject, showWidth);
        // refresh runs before the page count and width are read. A poster with no pages gets no
        // scale and leaves PosterConfig unchanged.
        poster.refresh();
        if(poster.getPageCount() > 0) {
            Page firstPage = poster.getPage(0);
            float targetSize = firstPage.getWidth();
            PosterConfig.setScreenSize(showWidth, targetSize);
            // Int divided by float is float division; for example 1080 / 720 gives a scale of 1.5.
            poster.setScale(showWidth / targetSize);
        }
        return poster;
    }

    public static Page loadPage(JsonObject jsonObject, int pageWidth) {
        Page page = new Page(jsonObject, pageWidth);
        page.refresh();
        // Unlike loadPoster, loadPage resets indexes after refresh and sets the scale before
        // updating PosterConfig.
        page.resetIndexes();
        float targetSize = page.getWidth();
        page.setScale(pageWidth / targetSize);

        PosterConfig.setScreenSize(pageWidth, targetSize);

        return page;
    }

    /**
     * 根据 json 中的 type 创建元素并载入，type 为空或未知时返回 null
     */
    @Nullable
    public static Element createElement(JsonObject json) {
        Element element = null;
        String type = json.optString("type");
        if(type == null || type.length() == 0) {
            return null;
        }
        // Only shape, text and pic are built; paster, card and unknown tags leave element null, so
        // null is returned.
        switch(type) {
            case ElementType.TYPE_SHAPE:
                element = new Element(json);
                break;
            case ElementType.TYPE_TEXT:
                try {
                    // The font version is written into the JSON before construction, so the
                    // element's data carries it.
                    json.put("fontVersion", "20170906");
                } catch (JsonException e) {
                    e.printStackTrace();
                }

                element = new Element(json);
                break;
            case ElementType.TYPE_PIC:
                element = new ImageElement(json);
                break;
        }
        if(element != null) {
            element.refresh();
        }

        return element;
    }


    public static Element createElementOfType(String type) {
        JsonObject json = new JsonObject();
        try {
            json.put("type", type);
        } catch (JsonException e) {
            e.printStackTrace();
        }
        Element e = null;
        // The switch throws NullPointerException for a null type, after a null "type" has already
        // been put into the JSON.
        switch(type) {
            case ElementType.TYPE_SHAPE:
                e = new Element(json);
                break;
            case ElementType.TYPE_TEXT:
                try {
                    json.put("fontVersion", "20170906");
                } catch (JsonException ee) {
                    ee.printStackTrace();
                }

                e = new Element(json);
                break;
            case ElementType.TYPE_PIC:
                e = new ImageElement(json);
                break;
        }
        if( e != null ) {
            e.refresh();
        }

        return e;
    }

    public static Page createPage(int width, int height) {
        Page page = new Page(new JsonObject(), width);
        // Width and height are written under the dotted "size" keys; unlike the load methods, this
        // page gets no refresh or scale.
        page.getAccessor().getObject("size.width", width);
        page.getAccessor().getObject("size.height", height);
        return page;
    }
}
