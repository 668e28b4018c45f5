/*
 * Contract for a reversible, timestamped action whose undo and redo report success and which may
 * merge.
 */
package com.garlanex.app.postereditor.utils.command;

/**
* an undoable and redoable command.
*
*/
public interface Command {

    boolean redo();
    boolean undo();
    boolean canRedo();
    boolean canUndo();
    long getTimestamp();
    boolean mergeWith(Command other);
}
