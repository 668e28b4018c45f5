/*
 * Undoable command that shows or hides a page by inserting it into or removing it from a Poster.
 * visible decides whether redo inserts (true) or removes (false), and undo does the opposite.
 */
package com.garlanex.app.postereditor.change;

import com.garlanex.app.postereditor.model.Page;
import com.garlanex.app.postereditor.model.Poster;
import com.garlanex.app.postereditor.utils.command.BaseCommand;

public class ToggleChange extends BaseCommand {
    private Poster layers;
    private Page item;
    private boolean visible;

    public ToggleChange(Poster layers, Page item, boolean visible) {
        this.layers = layers;
        this.item = item;
        this.visible = visible;
    }

    @Override
    protected void onRedo() {
        if (visible){
            // Reinsertion uses the page's own getIndex, so the page must still carry the position
            // it should return to.
            layers.insertPage(item, item.getIndex());
        }
        else {
            layers.removePage(item);
        }
    }

    @Override
    protected void onUndo() {
        if (visible){
            layers.removePage(item);
        }
        else {
            layers.insertPage(item, item.getIndex());
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public Page getItem() {
        return item;
    }
}
