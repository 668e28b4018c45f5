/*
 * Loads a list one page at a time and remembers each page by number. loadPage writes the page-size
 * and page-number params into a shared map, marks the loader busy, and then either answers from
 * the page cache or calls the subclass's fetchPage. The subclass reports back through handleResult
 * or onError, which reach the callback stored by the latest loadPage. load() clears the cache and
 * starts over from page 0.
 */
package com.garlanex.app.common.loader;

import android.util.SparseArray;

import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.model.BaseListDataModel;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PagedDataLoader<T> {
	public static final int FIRST_PAGE = 0;
	public static final int NEXT_PAGE = 1;
	public static final int PREVIOUS_PAGE = 2;
	public static final int LAST_PAGE = 3;
	// 2 while a page is loading, 1 after a result arrived, 0 after an error
	private int state;
	private boolean hasMore;
	protected PageCallback<T> callback;
	private Map<String, String> extraParams = new LinkedHashMap<>();
	protected int currentPage;
	/**
	 * Pages are keyed by the page number the server reports, not the number that was requested.
	 */
	private SparseArray<List<T>> pageCache = new SparseArray<>();

	public interface PageCallback<T> {
		void onPageLoaded(List<T> data, int page, int total);

		void onError(String error, int code);
	}

	public void load(final PageCallback<T> callback) {
		pageCache.clear();
		reset();
		loadPage(0, callback);
	}

	public void reset() {
		callback = null;
		state = 0;
	}

	public void loadPage(int page, PagedDataLoader.PageCallback<T> callback) {
		// While a page is loading, further requests are dropped, and their callbacks are never
		// called.
		if (state == 2)
			return;
		if (getPerPageKey() != null) {
			// putParam turns the number into its decimal string, for example "20".
			putParam(getPerPageKey(), getPerPage());
		}
		if (getPageNumberKey() != null) {
			putParam(getPageNumberKey(), page);
		}
		state = 2;
		this.callback = callback;
		List<T> list = pageCache.get(page);
		// A cached page is served only when a callback is given. This path reports getPerPage() as
		// the third argument, whereas the network path passes the server's per-page value.
		if (callback != null && list != null) {
			state = 1;
			callback.onPageLoaded(list, page, getPerPage());
		} else {
			fetchPage(page);
		}
	}

	protected abstract void fetchPage(int page);

	protected String getPerPageKey() {
		return "per_page";
	}

	protected void handleResult(BaseListDataModel.Result<T> result) {
		state = 1;
		// Reading the field into a local keeps one callback for the whole dispatch.
		PagedDataLoader.PageCallback<T> callback = this.callback;
		if (result != null) {
			List<T> data = result.getData();
			currentPage = result.getmPageNumber();
			pageCache.put(currentPage, data);
			// A page with at least one item keeps hasMore true, so an empty or null page ends
			// paging.
			hasMore = (data != null && data.size() > 0);
			if (callback != null)
				callback.onPageLoaded(data, currentPage, result.getmPerPage());
		} else {
			// A null result reports error code 0 with a null message, but state stays 1 rather
			// than 0.
			if (callback != null)
				callback.onError(null, 0);
		}
	}

	protected void onError(String message, int code) {
		state = 0;
		if (callback != null)
			callback.onError(message, code);
	}

	public int getPerPage() {
		return 20;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * The live map is returned, so entries added by callers persist across pages and later
	 * requests.
	 */
	public Map<String, String> getParams() {
		return extraParams;
	}

	public void putParam(String name, Object value) {
		// Collections, maps and arrays are sent as JSON; everything else goes through String.valueOf, so
		// null becomes "null".
		if (value instanceof Collection || value instanceof Map || (value != null && value.getClass().isArray())) {
			value = GsonUtils.getGson().toJson(value);
		}
		extraParams.put(name, String.valueOf(value));
	}

	public String getPageNumberKey() {
		return "page_number";
	}

	/**
	 * State 2 is set only while a request is pending.
	 */
	public boolean isLoaded() {
		return state >= 2;
	}

	public boolean isFinished() {
		return state == 3;
	}

	public int getState() {
		return state;
	}

	public boolean hasMore() {
		return hasMore && state != 3;
	}
}
