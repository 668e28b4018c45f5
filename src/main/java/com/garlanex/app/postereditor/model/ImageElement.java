/*
 * Image element whose inner offset and size fields (inleft, intop, inw, inh) are scaled along with
 * the element. On export, if a crop rectangle is present, those fields are recomputed from the
 * crop rectangle, the original image size and the element's w and h.
 */
package com.garlanex.app.postereditor.model;

import android.graphics.RectF;

import com.garlanex.app.postereditor.editor.base.ElementUtils;
import com.garlanex.app.util.json.JsonObject;

public class ImageElement extends Element {
    public ImageElement(JsonObject jsonObject) {
        super(jsonObject);
    }

    /**
     * 图片进行缩放时做的处理
     */
    @Override
    protected void applyScale(float scale) {
        super.applyScale(scale);
        scaleFields(getAccessor(),scale,"inleft","intop","inh","inw");
    }

    @Override
    protected void onExport(JsonObject json, float scale) {
        super.onExport(json, scale);
        // A new accessor over the exported copy, so the writes below change only the export and
        // never this element's data.
        DataNode.AttributeAccessor accessor = new DataNode.AttributeAccessor(json);

        RectF cropRect = ElementUtils.readCropRect(accessor);

        // An empty crop leaves the inner fields as applyScale left them in the copy.
        if (!cropRect.isEmpty()) {
            float orgWidth = accessor.getFloat("orgWidth", 0f);
            float orgHeight = accessor.getFloat("orgHeight", 0f);
            float containerW = accessor.getFloatValue("w");
            float containerH = accessor.getFloatValue("h");
            RectF rect = ElementUtils.mapRectToFrame(
                    orgWidth,orgHeight,containerW,containerH,cropRect);
            accessor.getObject("inleft", rect.left);
            accessor.getObject("intop", rect.top);
            accessor.getObject("inw", rect.width());
            accessor.getObject("inh", rect.height());
        }
    }

}
