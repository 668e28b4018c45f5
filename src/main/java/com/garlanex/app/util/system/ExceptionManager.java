/*
 * Installs a singleton as the default handler for uncaught exceptions. On a crash it logs the
 * exception, notifies each registered listener, and then passes the crash on to the handler that
 * was in place at init. Listeners are added and removed under the instance lock. init must run
 * before any crash can be caught.
 */
package com.garlanex.app.util.system;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Catches the exceptions that no code caught, tells the registered listeners, then hands the
 * exception on to the handler that was there before.
 */
public class ExceptionManager implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ExceptionManager";
	private static ExceptionManager instance = null;

	private final List<ExceptionListener> listeners = new ArrayList<ExceptionListener>();
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	private Context context = null;

	private ExceptionManager() {
	}

	public static synchronized ExceptionManager getInstance() {
		if (instance == null) {
			instance = new ExceptionManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// This check keeps a second init from storing this manager as its own previous handler,
		// which would make uncaughtException call itself.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public synchronized void addListener(ExceptionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(ExceptionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		List<ExceptionListener> copy;
		synchronized (this) {
			// Iterating over a copy lets listeners add or remove themselves during dispatch
			// without a ConcurrentModificationException.
			copy = new ArrayList<ExceptionListener>(listeners);
		}
		for (ExceptionListener listener : copy) {
			try {
				listener.dispatchException();
			} catch (Throwable t) {
				Log.e(TAG, "exception listener failed", t);
			}
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
