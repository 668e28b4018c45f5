package com.garlanex.app.postereditor.utils.command;

import java.util.Stack;

/** 
 * command history with an undo stack and a redo stack.
 */
public class CommandHistory implements Command {

	private static final int MAX_SIZE = 1000;
	
	public interface HistoryListener{
		void onStackChanged(int undoSize, int redoSize);
		void onHistoryChanged(Command command, boolean direction);
	}
	
	private HistoryListener listener;
	
	public HistoryListener getListener() {
		return listener;
	}

	public void setListener(HistoryListener listener) {
		this.listener = listener;
	}

	private int mergeWindow = 1000;
	
	/**
	 * Both stacks are mutated only by the methods below.
	 */
	private Stack<Command> undoStack, redoStack;
	
	public CommandHistory(){
		undoStack = new Stack<>();
		redoStack = new Stack<>();
	}
	
	@Override
	public boolean redo() {
		if (canRedo()){
			final Command redoCommand = redoStack.pop();
			// A command that refuses has already been popped and goes back on neither stack.
			if (redoCommand.redo()){
				undoStack.push(redoCommand);
				// Direction true means redo, false means undo.
				notifyListener(redoCommand, true);
				return true;
			}
		
		}
		return false;
	}

	@Override
	public boolean undo() {
		if (canUndo()){
			final Command undoCommand = undoStack.pop();
			if (undoCommand.undo()){
				redoStack.push(undoCommand);
				notifyListener(undoCommand, false);
				return true;
			}
		}
		return false;
	}
	
	private void notifyListener(Command command, boolean dir){
		if (listener !=  null){
			listener.onHistoryChanged(command, dir);
		}	
		
		if (listener !=  null){
			listener.onStackChanged(undoStack.size(), redoStack.size());
		}		
	}

	@Override
	public boolean canUndo() {
		return undoStack.size()>0;
	}

	@Override
	public boolean canRedo() {
		return redoStack.size()>0;
	}
	public void clear(){
		undoStack.clear();
		redoStack.clear();
		if (listener != null){
			listener.onStackChanged(0, 0);
		}
	}
	
	public CommandHistory record(final Command command){
		// The oldest entry is dropped before the merge attempt, so a full stack loses it even when
		// the new command merges.
		if (undoStack.size()==MAX_SIZE){
			// the stack is full, drop its oldest entry
			undoStack.remove(0);

		}

		//first, try and merge into the command on top of the stack.
		if (undoStack.size()>0){
			//we got a command in the stack, peek at it.
			Command oldTopCommand = undoStack.peek();
			// Only commands of exactly the same class merge, and only within 1000 ms. Example:
			// timestamps 600 ms apart merge, 1000 ms apart do not.
			if (oldTopCommand.getClass() == command.getClass()
					//within the window 
					&& command.getTimestamp() - oldTopCommand.getTimestamp() < mergeWindow
					//yes, mergeable
					&& oldTopCommand.mergeWith(command)){

				//merged into the previous command, nothing to push
				return this;	
			}
		}
		undoStack.push(command);

		//a new command means we have to zero out the redo stack
		if (redoStack.size()>0){
			// Any new, unmerged command discards the redo history.
			redoStack.clear();
		}
		
		if (listener != null){
			listener.onStackChanged(undoStack.size(), redoStack.size());
		}
		
		return this;	
	}

	@Override
	public boolean mergeWith(Command other) {
		if (! (other instanceof CommandHistory)){
			
		}
		
		return false;
	}

	@Override
	public long getTimestamp() {
		return 0L;
	}
	
	
	public int getRedoCount(){
		return redoStack.size();
	}
	
	public int getUndoCount(){
		return undoStack.size();
	}
	

}
