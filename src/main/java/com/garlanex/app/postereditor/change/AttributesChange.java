/*
 * Batches several attribute edits on one DataNode into a single undoable command, with keys,
 * oldValues and newValues as parallel arrays read at the same index. Redo and undo walk keys in
 * order and write the new or the old value for each key. mergeWith folds a later batch over the
 * same node and the same key list into this one.
 */
package com.garlanex.app.postereditor.change;

import com.garlanex.app.postereditor.model.DataNode;
import com.garlanex.app.postereditor.utils.command.BaseCommand;
import com.garlanex.app.postereditor.utils.command.Command;

import java.util.Arrays;

public class AttributesChange extends BaseCommand implements ChangeTarget {
    private DataNode target;
    private Object[] oldValues;
    private Object[] newValues;
    private String[] keys;

    public AttributesChange(DataNode target, String[] keys, Object[] oldValues, Object[] newValues) {
        this.target = target;
        this.keys = keys;
        this.oldValues = oldValues;
        this.newValues = newValues;
    }

    @Override
    protected void onRedo() {
        // Both value arrays must be at least keys.length long. An empty keys array makes redo and
        // undo do nothing.
        for (int i = 0; i < keys.length; i++){
            this.target.setAttribute(keys[i], newValues[i]);
        }
    }

    @Override
    protected void onUndo() {
        for (int i = 0; i < keys.length; i++){
            this.target.setAttribute(keys[i], oldValues[i]);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AttributesChange:{");
        // Each entry is followed by a comma, so the text ends in ",}" whenever keys is not empty.
        for (int i = 0; i < keys.length; i++){
            sb.append(keys[i])
              .append(":")
              .append(oldValues[i])
              .append("=>")
              .append(newValues[i]);
            sb.append(",");
        }
        sb.append('}');

        return sb.toString();
    }

    @Override
    public DataNode getTarget() {
        return target;
    }

    /**
     * The getters return the stored arrays themselves, so writing into them changes what redo and
     * undo apply.
     */
    public Object[] getNewValues() {
        return newValues;
    }

    public Object[] getOldValues() {
        return oldValues;
    }

    public String[] getKeys() {
        return keys;
    }

    @Override
    public boolean mergeWith(Command another) {
        if(!(another instanceof AttributesChange)) {
            return false;
        }

        AttributesChange other = (AttributesChange) another;

        // Arrays.equals requires the same keys in the same order, so {"x","y"} and {"y","x"} do
        // not merge.
        if(target != other.getTarget() || !Arrays.equals(other.getKeys(), getKeys())) {
            return false;
        }

        // There is no Boolean exception here: a matching batch always merges and keeps its
        // original oldValues.
        newValues = other.newValues;
        super.mergeWith(another);
        return true;
    }
}
