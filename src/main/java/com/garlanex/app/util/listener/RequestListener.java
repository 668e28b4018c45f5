/*
 * Callback set for a DataTask; every stage except progress is handed the task that raised it, so
 * one listener can serve several tasks.
 */
package com.garlanex.app.util.listener;

import com.garlanex.app.util.request.DataTask;

/**
 * Hears the stages of a data request.
 */
public interface RequestListener {
	void onTaskRequested(DataTask task);

	void onProgress(int percent);

	void onDataResult(Object resultObj, DataTask task);

	void onDataFailed(Object failObj, DataTask task);

	void onLoadFailed(DataTask task);

	void onLoadCancelled(DataTask task);
}
