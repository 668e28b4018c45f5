/*
 * Builds element renderers from model data by their type string and hands out renderer ids from
 * one shared counter. createElement gives each new renderer the next id, copies that id into the
 * element's z-index and labels the renderer with type and id; createPageRender returns a poster
 * page renderer only for the type "poster".
 */
package com.garlanex.app.postereditor.render;

import android.content.Context;

import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.util.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于创建渲染元素并生成 element id
 */
public class RenderFactory {
    /**
     * Starts at 0xff, so ids below 0xff are never handed out.
     */
    private final static AtomicInteger ID_COUNTER = new AtomicInteger(0xff);

    /**
     * Compare-and-set loop: returns the value read and stores the next one, retrying if another
     * thread moved the counter in between; after 0xffffff it stores 0xff again, so ids repeat once
     * the counter wraps.
     */
    public static int nextId() {
        for (;;) {
            final int current = ID_COUNTER.get();
            int newValue = current + 1;
            if (newValue > 0xffffff) newValue = 0xff;
            if (ID_COUNTER.compareAndSet(current, newValue)) return current;
        }
    }

    /**
     * Returns null when the type is null or not one of the three known strings, so callers must
     * check the result.
     */
    static ElementRender<Element> createElement(Context context, Element data) {
        ElementRender render = null;
        String type = data.getType();
        if(type == null){
            Logger.error("RenderFactory", "createElement data with empty type:" + data);
        }else {
            switch (type) {
                case "ptext":
                    render = (new TextRender(context));
                    break;
                case "pic":
                    render = (new ImageRender(context));
                    break;
                case "pshape":
                    render = (new ShapeRender(context));
                    break;
                default:
                    // 未知元素类型
                    Logger.error("RenderFactory", "createElement unknown type:" + type);
                    break;
            }
            if (render != null) {
                // 使用自有 id
                render.setId(nextId());
                // 同步渲染元素 id 到原始数据层级
                data.setZIndex(render.getId());
                // 内容描述为 类型:id
                render.setContentDescription(data.getType() + ":" + render.getId());
            }
        }
        return render;
    }

    public static PageRender createPageRender(Context context, String type) {
        return "poster".equals(type) ? new PosterPageRender(context) : new PageRender(context);
    }
}
