/*
 * Callback type that MakaApplication hands to ExceptionManager through its add and remove listener
 * methods.
 */
package com.garlanex.app.util.system;

public interface ExceptionListener {
	void dispatchException();
}
