/*
 * Records one property change on an object and replays it by reflection. The constructor finds a
 * public one-argument method named "set" plus the capitalized property name. Redo calls it with
 * the new value and undo with the old one. A later change to the same property of the same object
 * merges in, keeping the first old value and taking the later new value.
 */
package com.garlanex.app.postereditor.utils.command;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
*  sets a property value through the target's bean setter.
*/
public class PropertySetterCommand extends BaseCommand {
	
	private Object target;
	private String propertyName;
	private Method setterMethod;
	private Object oldValue;
	private Object newValue;
	
	public PropertySetterCommand(Object target, String propertyName, Object oldValue, Object newValue){

		this.target = target;
		this.propertyName = propertyName;
		this.oldValue = oldValue;
		this.newValue = newValue;
		resolveSetter();
	}
	
	private void resolveSetter(){
		final String setterName = "set" + capitalize(propertyName);
		final Class<?>targetClass = target.getClass();

		try {
			//the setter takes the value as its single argument
			for (Method method : targetClass.getMethods()) {
				// Takes the first public match by name and argument count, so overloads are not
				// told apart by parameter type.
				if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
					this.setterMethod = method;
					return;
				}
			}
			throw new NoSuchMethodException(setterName);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		
			throw new RuntimeException("Couldn't init setter", e);
		} 

	
	}

	@Override
	protected void onRedo() {
		//launch the setter on the target, with the new value.

		try {
			setterMethod.invoke(target, newValue);
		} catch (IllegalAccessException e) {e.printStackTrace();
		} catch (InvocationTargetException e) {e.printStackTrace();
		} 
	}

	@Override
	protected void onUndo() {
		try {
			setterMethod.invoke(target, oldValue);
		} catch (IllegalAccessException e) {e.printStackTrace();
		} catch (InvocationTargetException e) {e.printStackTrace();
		}
	}

	@Override
	public boolean mergeWith(Command other) {
		if (other instanceof PropertySetterCommand){
			final PropertySetterCommand mergee = (PropertySetterCommand) other;
			// Target is compared by reference; e.g. width 10→20 then 20→30 becomes one change
			// 10→30.
			if (mergee.target == this.target && TextUtils.equals(mergee.propertyName, propertyName)){
				//do the merge. keep the oldValue, and the new value of the mergee.
				newValue = mergee.newValue;
				return true;
			}
		}
		return false;	
	}

	private static String capitalize(String val){
		return Character.toUpperCase(val.charAt(0)) + val.substring(1, val.length());
	}


	
}
