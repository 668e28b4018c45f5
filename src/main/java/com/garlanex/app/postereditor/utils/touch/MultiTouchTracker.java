package com.garlanex.app.postereditor.utils.touch;

import android.view.MotionEvent;

/**
* Tracks the current and previous positions of several pointers, indexed by pointer id.
*/
public class MultiTouchTracker {

	/**
	 * Slots are indexed by the Android pointer id, so every id seen must be below pointerCount.
	 */
	private final TouchPoint[] currentPoints;	
	private final TouchPoint[] previousPoints;
	private final int pointerCount;
	/**
	 * Largest accepted move per event, in pixels; 0 turns the limit off.
	 */
	private int maxDistance = 64;
	
	public MultiTouchTracker(int pointerCount){
		this.pointerCount = pointerCount;
		currentPoints = new TouchPoint[pointerCount];
		previousPoints = new TouchPoint[pointerCount];
	}
	
	public boolean isActive(int index) {
		return currentPoints[index] != null;
	}
		
	public int getActiveCount(){
		int activeCount = 0;
		for (TouchPoint point : currentPoints){
			if (point != null){
				activeCount++;
			}
		}
		
		return activeCount;
	}
	
	/**
	 * Movement since the last event. Example: current (10, 5) and previous (7, 1) give (3, 4); an
	 * inactive slot gives (0, 0).
	 */
	public TouchPoint getDelta(int index){
		if (isActive(index) ){
			TouchPoint previous = previousPoints[index] != null ? previousPoints[index] : currentPoints[index];
			return TouchPoint.subtract(currentPoints[index], previous);	
		} else {
			return new TouchPoint();
		}
	}
	
	/**
	 * Returns b minus a and throws if either point is missing.
	 */
	private static TouchPoint deltaOf(TouchPoint a, TouchPoint b){
		if (a != null && b != null){
			return TouchPoint.subtract(b, a);
		} else {
			throw new RuntimeException("can't do this on nulls");
		}
	}
	
	/**
	 * An active slot returns the stored instance, which later events change in place; an empty
	 * slot returns a new (0, 0).
	 */
	public TouchPoint getCurrent(int index){
		return currentPoints[index] != null ? currentPoints[index] : new TouchPoint();
	}
	
	public TouchPoint getPrevious(int index){
		return previousPoints[index] != null ? previousPoints[index] : new TouchPoint();
	}
	
	/**
	 * Throws when either pointer is inactive.
	 */
	public TouchPoint getCurrentDelta(int a, int b){
		return deltaOf(currentPoints[a], currentPoints[b]);
	}
	
	/**
	 * Uses the previous positions only when both exist, otherwise the current ones.
	 */
	public TouchPoint getBestDelta(int a, int b){
		if (previousPoints[a] != null  && previousPoints[b] != null){
			return deltaOf(previousPoints[a], previousPoints[b]);
		} else {
			return getCurrentDelta(a, b);
		}
	}
	
	public void onTouchEvent(MotionEvent event){
		int action = event.getAction()&MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP ){
		    // The bits above ACTION_MASK hold the pointer index of the finger going up; its slot is
		    // the pointer id at that index.
		    final int pointerId = event.getPointerId(event.getAction() >> 8);
			currentPoints[pointerId]  = null;
			previousPoints[pointerId] = null;
		} else {
			for (int pIndex = 0; pIndex < pointerCount; pIndex++){
				if (pIndex<event.getPointerCount()){
					final int androidId = event.getPointerId(pIndex); 
			    	final TouchPoint currentTP = new TouchPoint(event.getX(pIndex), event.getY(pIndex));
			    	if (currentPoints[androidId] == null){
			    		//we have no previous point
			    		currentPoints[androidId] = currentTP;
			    	} else {
			    		//there's not only a current point but a previous point
			    		if (previousPoints[androidId] != null){
			    			// The old current becomes previous before the jump check, so a
			    			// rejected jump leaves a zero delta.
			    			previousPoints[androidId].set(currentPoints[androidId]);;
			    		} else {
			    			previousPoints [androidId] = new TouchPoint(currentTP);
			    		}
			    		//ignore jumps larger than maxDistance, unless the limit is disabled
			    		if (maxDistance == 0 || TouchPoint.subtract(currentPoints[androidId], currentTP).length()< maxDistance){
							currentPoints[androidId].set(currentTP);
						} 
			    	}		    	
				} else if (event.findPointerIndex(pIndex) < 0) {
					//pIndex is >= the event's pointer count. Slots are keyed by id, so slot pIndex
					//is null only when no pointer of the event has that id.
					previousPoints[pIndex] = currentPoints[pIndex] = null;
				}
			}
		}
		
	}

	public void setMaxDistance(int i) {
		maxDistance = i;	
	}
}
