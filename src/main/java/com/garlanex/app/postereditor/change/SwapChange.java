/*
 * Undoable command that replaces one page of a Poster with another. Redo removes firstItem and
 * adds secondItem, and undo removes secondItem and adds firstItem back.
 */
package com.garlanex.app.postereditor.change;

import com.garlanex.app.postereditor.model.Page;
import com.garlanex.app.postereditor.model.Poster;
import com.garlanex.app.postereditor.utils.command.BaseCommand;

public class SwapChange extends BaseCommand {

    private Poster layers;
    private Page firstItem;
    private Page secondItem;

    public SwapChange(Poster layers, Page firstItem, Page secondItem) {
        this.layers = layers;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
    }

    @Override
    protected void onRedo() {
        // In both directions the removal runs before the add.
        layers.removePage(firstItem);
        layers.addPage(secondItem);
    }

    @Override
    protected void onUndo() {
        layers.removePage(secondItem);
        layers.addPage(firstItem);
    }
}
