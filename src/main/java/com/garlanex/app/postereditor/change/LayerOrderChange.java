/*
 * Undoable command that moves a set of elements to new layer indices. Redo gives each target its
 * newOrders entry, undo gives it its oldOrders entry, matched by array position.
 */
package com.garlanex.app.postereditor.change;

import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.utils.command.BaseCommand;

import java.util.List;

public class LayerOrderChange extends BaseCommand {
    private Element[] targets;
    private int[] oldOrders;
    private int[] newOrders;

    public LayerOrderChange(Element[] targets, int[] oldOrders, int[] newOrders) {
        this.targets = targets;
        this.oldOrders = oldOrders;
        this.newOrders = newOrders;
    }

    /**
     * Copies the lists into arrays. The loop runs over targets, so both order lists must hold at
     * least that many entries, and a null Integer fails when unboxed.
     */
    public LayerOrderChange(List<Element> targets, List<Integer> oldOrders, List<Integer> newOrders) {
        this.targets = new Element[targets.size()];
        this.oldOrders = new int[oldOrders.size()];
        this.newOrders = new int[newOrders.size()];

        for (int i = 0 ; i < targets.size(); i++){
            this.targets[i] = targets.get(i);
            this.oldOrders[i] = oldOrders.get(i);
            this.newOrders[i] = newOrders.get(i);
        }
    }

    @Override
    protected void onRedo() {
        // Indices are set one element at a time, in array order.
        for (int i = 0; i < targets.length; i++){
            targets[i].setIndex(newOrders[i]);
        }
    }

    @Override
    protected void onUndo() {
        for (int i = 0; i < targets.length; i++){
            targets[i].setIndex(oldOrders[i]);
        }
    }

    public Element[] getTargets() {
        return targets;
    }
}
