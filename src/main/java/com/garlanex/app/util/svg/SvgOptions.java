package com.garlanex.app.util.svg;

import com.caverock.androidsvg.PreserveAspectRatio;

/**
 * How a document is fitted to the canvas it is rendered on.
 */
public enum SvgOptions {
    /**
     * Stretched to fill the whole canvas.
     */
    FILL(PreserveAspectRatio.STRETCH);

    final PreserveAspectRatio aspectRatio;

    SvgOptions(PreserveAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
