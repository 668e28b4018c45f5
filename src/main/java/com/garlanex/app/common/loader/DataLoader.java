/*
 * Runs one load at a time and fans its outcome out to every registered callback. load() answers at
 * once from held data, joins a load already in flight, or marks the loader as loading and calls
 * the subclass's loadData. The subclass later passes a model to notifyDataLoaded. A model with
 * code 200 becomes onLoadSuccess; anything else, including null, becomes onLoadError. Either way
 * the callback list is then emptied.
 */
package com.garlanex.app.common.loader;

import com.garlanex.app.util.model.BaseDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DataLoader<T> {

	private static final int STATUS_PEDING = 0;
	private static final int STATUS_LOADING = 1;
	private static final int STATUS_LOADED = 2;
	private static final int STATUS_ERROR = -1;

	private List<LoadCallback<T>> mCallbacks = new ArrayList<>();
	private int mStatus;
	private T mData;
	private boolean mCancelled;

	public interface LoadCallback<T> {
		public void onLoadSuccess(T data);
		public void onLoadError(int code, String message);
	}

	protected String getMethod() {
		return "GET";
	}

	protected Map<String, String> getParams() {
		return new HashMap<>();
	}

	public final void load(LoadCallback<T> callback) {
		// If a success carried null data, it is not reused, and a new load starts.
		if(mStatus == STATUS_LOADED && mData != null) {
			callback.onLoadSuccess(mData);
			return;
		}
		// A fresh load clears the cancel flag so that RemoteDataLoader delivers its result again.
		mCancelled = false;
		addCallback(callback);
		// A second caller during a load only joins the list, so one request serves both callers.
		if(mStatus == STATUS_LOADING)
			return;
		mStatus = STATUS_LOADING;
		loadData();
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	protected abstract void loadData();

	protected void notifyDataLoaded(BaseDataModel<T> data) {
		dispatchCallbacks(data);
	}

	private void dispatchCallbacks(BaseDataModel<T> data) {
		if(data != null && data.getmCode() == 200)
			dispatchSuccessCallback(data.getData());
		else {
			// A null model is reported as code 0 with a null message.
			int code = 0;
			String message = null;
			if(data != null) {
				code = data.getmCode();
				message = data.getmMessage();
			}
			dispatchErrorCallback(code, message);
		}
	}

	protected void dispatchErrorCallback(int code, String message) {
		// Setting the status to ERROR means the next load() starts a new request instead of
		// joining.
		mStatus = STATUS_ERROR;
		// Iterating over a copy lets callbacks add or remove callbacks without breaking the loop.
		for(LoadCallback<T> callback : new ArrayList<>(mCallbacks))
			callback.onLoadError(code, message);
		mCallbacks.clear();
	}

	protected void dispatchSuccessCallback(T data) {
		mStatus = STATUS_LOADED;
		mData = data;
		for(LoadCallback<T> callback : new ArrayList<>(mCallbacks))
			callback.onLoadSuccess(data);
		mCallbacks.clear();
	}

	public T getData() {
		return mData;
	}

	public void addCallback(LoadCallback<T> callback) {
		mCallbacks.add(callback);
	}

	public void removeCallback(LoadCallback<T> callback) {
		mCallbacks.remove(callback);
	}

	public void cancel() {
		// Resetting to pending makes the next load() call loadData again. The callback list is
		// left as it is.
		mStatus = STATUS_PEDING;
		mCancelled = true;
		mData = null;
	}
}
