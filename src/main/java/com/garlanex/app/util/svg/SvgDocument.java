package com.garlanex.app.util.svg;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * A parsed SVG document (androidsvg).
 */
public class SvgDocument {

    private final SVG svg;

    private SvgDocument(SVG svg) {
        this.svg = svg;
    }

    public static SvgDocument parse(String source) {
        if (source == null) {
            throw new SvgException("no svg source");
        }
        try {
            return new SvgDocument(SVG.getFromString(source));
        } catch (SVGParseException e) {
            throw new SvgException(e);
        }
    }

    public void setOptions(SvgOptions options) {
        // Scaling to the canvas needs a view box; without one, the document's own size serves.
        if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0 && svg.getDocumentHeight() > 0) {
            svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
        }
        svg.setDocumentPreserveAspectRatio(options.aspectRatio);
    }

    /**
     * Renders into the whole canvas.
     */
    public void render(Canvas canvas) {
        svg.renderToCanvas(canvas, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()));
    }
}
