/*
 * Undoable command that puts an Element into a Page or takes it out, through the page's addChild
 * and removeChild. For the same visible flag, undo calls the opposite helper from redo. The
 * element is exposed as the change target.
 */
package com.garlanex.app.postereditor.change;

import com.garlanex.app.postereditor.model.DataNode;
import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.Page;
import com.garlanex.app.postereditor.utils.command.BaseCommand;
import com.garlanex.app.postereditor.utils.command.Command;

public class VisibilityChange extends BaseCommand implements ChangeTarget {
    private final boolean visible;
    private Element item;
    private Page layer;
    private int index;

    public VisibilityChange(boolean visible, int index, Element item, Page layer) {
        this.visible = visible;
        this.index = index;
        this.item = item;
        this.layer = layer;
    }

    @Override
    protected void onRedo() {
        // With visible true, redo calls removeFromLayer, which runs layer.addChild. With false, it
        // calls addToLayer, which runs layer.removeChild.
        if (visible){
            removeFromLayer();
        }
        else {
            addToLayer();
        }
    }

    private void addToLayer() {
        layer.removeChild(item);
    }

    private void removeFromLayer() {
        layer.addChild(item);
    }

    @Override
    protected void onUndo() {
        if (visible){
            addToLayer();
        }
        else {
            removeFromLayer();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public DataNode getTarget() {
        return item;
    }

    public Page getLayer() {
        return layer;
    }

    /**
     * The base mergeWith still runs, but false is returned whatever it does, so callers are told
     * that no merge took place.
     */
    @Override
    public boolean mergeWith(Command another) {
        super.mergeWith(another);
        return false;
    }
}
