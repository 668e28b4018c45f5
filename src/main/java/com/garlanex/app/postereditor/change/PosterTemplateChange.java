/*
 * Swaps a page of a poster as SwapChange does and also rewrites the PosterModel's template id,
 * price and lease setting. In both directions the superclass's page swap runs first, and the model
 * fields are set after it.
 */
package com.garlanex.app.postereditor.change;

import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.model.Page;
import com.garlanex.app.postereditor.model.Poster;

public class PosterTemplateChange extends SwapChange {

    private PosterModel poster;
    private String oldTemplateId;
    private String newTemplateId;
    private float newPrice;
    private float oldPrice;
    private String extraNote;
    private String enableLease;

    public PosterTemplateChange(PosterModel poster, String oldTemplateId, String newTemplateId, float newPrice,
                                float oldPrice, String extraNote, String enableLease, Poster layers,
                                Page firstItem, Page secondItem) {
        super(layers, firstItem, secondItem);
        this.poster = poster;
        this.oldTemplateId = oldTemplateId;
        this.newTemplateId = newTemplateId;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.extraNote = extraNote;
        this.enableLease = enableLease;
    }

    @Override
    protected void onRedo() {
        super.onRedo();
        // Redo points the poster at newTemplateId.
        poster.setTemplateId(newTemplateId);
        poster.setPrice(oldPrice);
        poster.setEnableLease(enableLease);
    }

    @Override
    protected void onUndo() {
        super.onUndo();
        // Undo restores oldTemplateId after the original page is back in place.
        poster.setTemplateId(oldTemplateId);
        poster.setPrice(newPrice);
        poster.setEnableLease(extraNote);
    }
}
