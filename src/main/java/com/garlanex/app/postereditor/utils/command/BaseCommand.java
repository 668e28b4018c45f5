/*
 * Base for undoable commands: undo and redo call the subclass hook only when the applied flag
 * permits, then flip it, so the two must alternate.
 */
package com.garlanex.app.postereditor.utils.command;

public abstract class BaseCommand implements Command{

	/**
	 * Starts true, so a new command counts as done and only undo works first.
	 */
	private boolean applied = true; 
	protected long timestamp = System.currentTimeMillis();
	@Override
	final public boolean redo() {
		if (canRedo()){
			onRedo();
			applied = true;
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	final public boolean undo() {
		if (canUndo()){
			onUndo();
			applied = false;
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	final public boolean canRedo() {
		return !applied;
	}
	
	@Override
	final public boolean canUndo() {
		return applied;
	}
	
	@Override
	public long getTimestamp(){
		return timestamp;
	}

	@Override
	public boolean mergeWith(Command other) {
		//store the newer time stamp so the merges are aggregated
		timestamp = other.getTimestamp();
		return false;
	}

	protected abstract void onRedo();
	protected abstract void onUndo();


}
