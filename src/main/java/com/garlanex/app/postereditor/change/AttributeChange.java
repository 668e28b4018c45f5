/*
 * Records one attribute edit on a DataNode as an undoable command: redo writes newValue under key,
 * and undo writes oldValue back. mergeWith lets a run of edits to the same node and key collapse
 * into one command whose oldValue is the first value and whose newValue is the latest.
 */
package com.garlanex.app.postereditor.change;

import android.text.TextUtils;

import com.garlanex.app.postereditor.model.DataNode;
import com.garlanex.app.postereditor.utils.command.BaseCommand;
import com.garlanex.app.postereditor.utils.command.Command;

public class AttributeChange extends BaseCommand implements ChangeTarget {
    private DataNode target;
    private Object oldValue;
    private Object newValue;
    private String key;

    public AttributeChange(DataNode target, String key, Object oldValue, Object newValue) {
        this.target = target;
        this.key = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    protected void onRedo() {
        this.target.setAttribute(key, newValue);
    }

    @Override
    protected void onUndo() {
        this.target.setAttribute(key, oldValue);
    }

    @Override
    public String toString() {
        return "AttributeChange:{" +
                key + ":" +
                oldValue + "=>" +
                newValue + '}';
    }

    @Override
    public DataNode getTarget() {
        return target;
    }

    public Object getNewValue() {
        return newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public String getKey() {
        return key;
    }

    /**
     * Merging keeps this command's oldValue and takes the other's newValue, so one undo restores
     * the value from before the whole run. For example, 1.0=>0.8 merged with 0.8=>0.5 becomes
     * 1.0=>0.5.
     */
    @Override
    public boolean mergeWith(Command another) {
        if(!(another instanceof AttributeChange)) {
            return false;
        }

        AttributeChange other = (AttributeChange) another;
        // The target is compared by reference, and keys are compared with TextUtils.equals, which
        // treats two null keys as equal.
        if(target != other.getTarget() || !TextUtils.equals(other.getKey(), getKey())) {
            return false;
        }

        boolean result = false;
        // newValue is compared by reference. A current value that is a Boolean is never merged, so
        // each toggle stays its own undo step.
        if(newValue != other.newValue && !(newValue instanceof Boolean)) {//Boolean 值不合并
            newValue = other.newValue;
            super.mergeWith(another);
            result = true;
        }

        return result;
    }
}
