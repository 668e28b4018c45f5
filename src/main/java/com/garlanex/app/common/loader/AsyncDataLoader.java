/*
 * Runs a load off the main thread. loadData starts an AsyncTask on a shared executor that calls
 * loadDataSync, and onPostExecute hands the result to notifyDataLoaded on the main thread for
 * DataLoader to fan out. loadDataSync first tries the cache hooks, which do nothing unless
 * overridden. It then falls back to a signed OkHttp request built from getUrl, getMethod and
 * getParams, and stores successful results back through saveCache.
 */
package com.garlanex.app.common.loader;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.OkHttpUtil;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncDataLoader<T> extends DataLoader<T> {
	private AsyncTask<Void, Void, BaseDataModel<T>> mAsyncTask;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger threadNumber = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "FontDownloadAsyncTask #"
					+ threadNumber.getAndIncrement());
		}
	};
	/**
	 * The executor is static and single-threaded, so loads from every instance and subclass run
	 * one at a time in submission order.
	 */
	private static Executor sExecutor = Executors.newSingleThreadExecutor(sThreadFactory);

	@Override
	protected void loadData() {
		mAsyncTask = new AsyncTask<Void, Void, BaseDataModel<T>>() {

			@Override
			protected BaseDataModel<T> doInBackground(Void... params) {
				BaseDataModel<T> data = loadDataSync();
				// A null result here becomes an error callback with code 0 in DataLoader.
				return data != null ? data : null;
			}

			@Override
			protected void onPostExecute(BaseDataModel<T> result) {
				notifyDataLoaded(result);
			}
		};

		mAsyncTask.executeOnExecutor(sExecutor);
	}

	@Nullable
	public BaseDataModel<T> loadDataSync() {

		BaseDataModel<T> result = loadFromCache();
		// Only a model code of 200 counts as a cache hit. A cached model with any other code still
		// triggers a network request.
		if(result != null && result.getmCode() == 200)
			return result;

		Call call = OkHttpUtil.getInstance().requestWithMethodSigned(getUrl(), getMethod(), getParams());
		try {
			Response response = call.execute();
			// On a non-2xx response the body is closed and null is returned.
			if(response.isSuccessful()) {
				result = parseResponse(response);
				// A response with a model code other than 200 is still returned, which leads to an
				// error callback, but it is not cached.
				if(result != null && result.getmCode() == 200)
					saveCache(result);
				return result;
			}
			response.body().close();
		}catch (IOException error) {
			error.printStackTrace();
		}

		return null;
    }

	protected File getCacheFile() {
		return null;
	}

	protected BaseDataModel<T> loadFromCache() {
		return null;
	}

	protected void saveCache(BaseDataModel<T> data) {

	}

	protected abstract BaseDataModel<T> parseResponse(Response response);

	protected abstract String getUrl();

	@Override
	protected void notifyDataLoaded(BaseDataModel<T> data) {
		super.notifyDataLoaded(data);
		// Clearing the task means a cancel after completion has no task to cancel.
		mAsyncTask = null;
	}
	/**
	 * AsyncTask skips onPostExecute for a cancelled task, so no callback fires for this load.
	 */
	public void cancel() {
		super.cancel();
		if(mAsyncTask != null)
			mAsyncTask.cancel(true);
	}
}
