/*
 * Fetches JSON for a DataLoader. loadData builds a timestamped URL from getUrl and the params set
 * through setParam, and requests it as the subclass's getDataType. The result goes to
 * notifyDataLoaded unless the loader was cancelled in the meantime.
 */
package com.garlanex.app.common.loader;

import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import okhttp3.Call;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class RemoteDataLoader<T> extends DataLoader<T> {
	private Call mCall;
	private Map<String, String> mParams = new HashMap<>();

	public void setParam(String name, String value) {
		mParams.put(name, value);
	}

	/**
	 * Overriding getParams means the map filled by setParam is used instead of the base class's
	 * fresh empty map.
	 */
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected void loadData() {
		String url =  getUrl();
		// With a null URL no request is made. The status stays loading, so the waiting callbacks
		// never fire and later load() calls only queue more callbacks.
		if(url != null)
			mCall = loadDefault(url, getParams());
	}

	private Call loadDefault(String url, Map<String, String> params) {
		String realUrl = OkHttpUtil.buildTimestampedUrl(url, params);
		final Type type = getDataType();
		return OkHttpUtil.getInstance().getJson(type, realUrl, new DataCallback<T>() {
			@Override
			public void onLoadSuccess(BaseDataModel<T> result) {
				// Results that arrive after cancel() are dropped here.
				if(!isCancelled())
					notifyDataLoaded(result);
			}
		});

	}

	protected abstract String getUrl();

	protected abstract Type getDataType();

	public void cancel() {
		super.cancel();
		if(mCall != null)
			mCall.cancel();
	}
}
