/*
 * Loads pages of list data for an activity, fragment or view, caches them and routes the results.
 * A subclass's loadPage issues the request, and the RequestListener callbacks send each result
 * through parseData. Lists then go to the list view, and any other result goes by reflection to
 * the owner method named on the DataTask. When a task is requested, a cached copy is looked up on
 * a worker thread and posted back to the main looper. Non-load-more results are written back on
 * another thread. pageIndex and loadMode are shared by the paging entry points and the success,
 * failure and cancel callbacks.
 */
package com.garlanex.app.util.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.garlanex.app.adapter.DataAdapter;
import com.garlanex.app.model.homepage.form.FormDetailedModel;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.DataCallback;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.cache.CacheManager;
import com.garlanex.app.util.data.PreferenceStore;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.listener.RequestListener;
import com.garlanex.app.util.model.BaseCacheDataModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.model.BaseMessageModel;
import com.garlanex.app.util.model.CacheModel;
import com.garlanex.app.util.system.ReflectUtils;
import com.garlanex.app.util.view.MakaOperationListView;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 列表数据的加载、缓存及分发
 */

public class BaseListPresenter implements SwipeRefreshLayout.OnRefreshListener, DataAdapter.OnLoadMoreListener,
		MakaCommonActivity.OnErrorReLoadListener, RequestListener {

	public MakaCommonActivity activity;
	protected DataCallback<FormDetailedModel> listActivity;
	/**
	 * Target of reflective dispatch. It defaults to the activity and is replaced by the fragment,
	 * view or explicit owner in the other constructors.
	 */
	protected Object owner;
	/**
	 * Filled on first cache access by readCache, writeCache or removeCache, then reused.
	 */
	private PreferenceStore dataStore = null;
	/**
	 * Preference key shared by hasCache, loadFromCache and clearCache.
	 */
	private String prefKey = "UserInfo";
	private NetworkImageLoader imageCache = null;

	protected MakaOperationListView listView = null;
	/**
	 * Incremented before a load-more request and reset to 0 by refreshPage. A failed or cancelled
	 * load more decrements it, so the next attempt asks for the same page again.
	 */
	protected int pageIndex = 0;
	/**
	 * Written by onTaskRequested, loadNextPage and refreshPage. It decides whether the cache is
	 * read or written and whether a progress dialog appears.
	 */
	private int loadMode;  // 1: first load, 2: refresh, 3: load more
	public static final int MODE_FIRST_LOAD = 1;
	public static final int MODE_REFRESH = 2;
	public static final int MODE_LOAD_MORE = 3;

	public BaseListPresenter(){}

	/**
	 * Owner is always null in a fresh instance, so the activity becomes the default owner.
	 * Overloads that chain here may overwrite it afterwards.
	 */
	public BaseListPresenter(MakaCommonActivity ma) {
		activity = ma;
		if (ma instanceof DataCallback) {
			this.listActivity = (DataCallback) ma;
		}
		if (owner == null) {
			owner = ma;
		}
	}

	/**
	 * Registers this presenter as the list's load-more and refresh listener and as the activity's
	 * error-reload listener. listView is dereferenced here, so it must be non-null.
	 */
	public BaseListPresenter(MakaCommonActivity ma, MakaOperationListView listView) {
		this(ma);
		this.listView = listView;
		this.listView.setOnLoadMoreListener(this);
		this.listView.setRefreshListener(this);
		ma.setOnErrorReLoadListener(this);
	}

	/**
	 * The fragment's host must be a MakaCommonActivity, or the cast fails. Owner is set to the
	 * fragment only after the chained constructor has defaulted it to the activity.
	 */
	public BaseListPresenter(BaseFragment f, MakaOperationListView listView) {
		this((MakaCommonActivity) f.getActivity(), listView);
		owner = f;
	}

	/**
	 * The view's context must be a MakaCommonActivity.
	 */
	public BaseListPresenter(View view) {
		this((MakaCommonActivity) view.getContext());
	}

	public BaseListPresenter(View view, MakaOperationListView listView) {
		this((MakaCommonActivity) view.getContext(), listView);
		owner = view;
	}

	public BaseListPresenter(Object owner, MakaCommonActivity ma) {
		this(owner, ma, null);
	}

	public BaseListPresenter(Object owner, MakaCommonActivity ma, MakaOperationListView listView) {
		this(ma, listView);
		this.owner = owner;
	}
	
	
	@Override
	public void onTaskRequested(final DataTask task) {
		// Only the three known modes update loadMode; any other type keeps the previous mode.
		if (task != null && (task.type == MODE_LOAD_MORE || task.type == MODE_REFRESH || task.type == MODE_FIRST_LOAD)) {
			loadMode = task.type;
		}
		// If a cache lookup starts, CacheLoader and onCacheLoaded decide on progress. Otherwise
		// the dialog is shown only for a first load, not for a refresh or load more.
		if (!loadFromCacheAsync(task)) {
			// 没有可读取的缓存时，仅首次加载显示进度框
			if (3 != loadMode && 2 != loadMode) {
				new Handler(Looper.getMainLooper()) {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						showLoadingProgress(task);
					}
				}.sendEmptyMessage(0);
			}
		}
	}

	public DataCallback<FormDetailedModel> getListActivity() {
		return listActivity;
	}

	public void setListActivity(DataCallback<FormDetailedModel> listActivity) {
		this.listActivity = listActivity;
	}

	public void showLoadingProgress(DataTask task) {
		if (activity != null) {
			new Handler(Looper.getMainLooper()) {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					activity.showProgressDialog();
				}
			}.sendEmptyMessage(0);
		}
	}

	@Override
	public void onDataResult(Object resultObj, DataTask task) {
		activity.closeProgressDialog();
		finishRefreshState();
		if (!activity.isFinishing()) {
			Object p = null;
			if (resultObj instanceof BaseDataModel) {
				BaseDataModel baseModel = (BaseDataModel) resultObj;
				Object obj = baseModel.getData();
				p = parseData(obj, task);
				saveCache(null, obj, task);
			} else {
				p = parseData(resultObj, task);
				if (resultObj != null) {
					saveCache(resultObj.toString(), null, task);
				}
			}
			dispatchData(p, task);
		}
	}

	/**
	 * A non-empty cache string takes priority over a cached model. If parsing yields null, the
	 * progress dialog appears unless this is a refresh.
	 */
	public void onCacheLoaded(CacheModel m) {
		Object parsedData = null;
		if (m.getCacheString() != null && m.getCacheString().length() != 0) {
			parsedData = parseData(m.getCacheString(), m.getTask());
		} else if (m.getModel() != null) {
			parsedData = parseData(m.getModel(), m.getTask());
		}
		if (parsedData != null) {
			dispatchData(parsedData, m.getTask());
		} else {
			if (loadMode != MODE_REFRESH) {
				showLoadingProgress(m.getTask());
			}
		}
	}

	/**
	 * Null results are dropped. Lists go to showList, and everything else goes to handleResult.
	 */
	private void dispatchData(Object data, DataTask task) {
		if (data != null) { // 仍然有数据的时候，回调方法进行处理
			if (data instanceof List) {
				showList((List) data, task);
			} else {
				handleResult(data, task);
			}
		}
	}

	/**
	 * 将获取到的数据解析，可重载
	 * 
	 * @param obj    数据字符串或某种数据模型
	 * @param task    本次拉取的task
	 * @return parsedData    解析后的数据，列表交由showList，其他交由handleResult
	 */
	public Object parseData(Object obj, DataTask task) {
		// The base version returns null, so without an override nothing is dispatched. Results are
		// still cached, and a cache hit still shows progress.
		return null;
	}

	/**
	 * 显示列表
	 * 
	 * @param listItem 列表数据
	 * @param task 本次拉取的task
	 */
	protected void showList(List listItem, DataTask task) {
		if (listView != null) {
			// The empty-state view is toggled only for a refresh or first load. An empty load-more
			// page leaves it as it is.
			if (listItem.size() == 0 && task != null && (task.type == MODE_REFRESH || task.type == MODE_FIRST_LOAD)) {
				if (activity != null)
					activity.showLoadDataNullView();
			} else if (task != null && (task.type == MODE_REFRESH || task.type == MODE_FIRST_LOAD)) {
				if (activity != null)
					activity.closeLoadDataNullView();
			}

			// A page shorter than the list's page size is treated as the last page. For example,
			// with a page size of 20, a page of 12 items closes load more, and a page of 20 keeps
			// it open.
			if (listItem.size() < listView.getPageNumber()) {
				listView.closeLoadMore();
			} else {
				listView.openLoadMore();
			}

			// First load and refresh replace the list contents, while load more appends the page.
			if (task.type == MODE_FIRST_LOAD) {
				listView.setAdapter(listItem);
			} else if (task.type == MODE_LOAD_MORE) {
				listView.addData(listItem);
			} else if (task.type == MODE_REFRESH) {
				listView.setAdapter(listItem);
			}
		}
	}

	@Override
	public void onProgress(int percent) {

	}

	@Override
	public void onLoadFailed(DataTask task) {
		finishLoading(task);
	}

	private void saveCache(String oriJSON, Object model, DataTask task) {
		// Keyed on loadMode rather than task.type, so nothing is cached while in load-more mode
		// and only first-load or refresh pages are stored. Tasks without a cache key are never
		// cached.
		if (task != null && task.getCacheKey() != null && task.getCacheKey().length() != 0 && loadMode != MODE_LOAD_MORE) {
			CacheSaver thread = new CacheSaver();
			thread.model = model;
			thread.cacheString = oriJSON;
			thread.task = task;
			new Thread(thread).start();
		}
	}

	private boolean loadFromCacheAsync(DataTask task) {
		// Uses the same conditions as saveCache. It returns true once a background lookup has
		// started, which tells onTaskRequested not to show progress itself.
		if (task != null && task.getCacheKey() != null && task.getCacheKey().length() != 0 && loadMode != MODE_LOAD_MORE) {
			CacheLoader thread = new CacheLoader();
			thread.task = task;
			new Thread(thread).start();
			return true;
		}
		return false;
	}
	
	/**
	 * 数据未被interceptResult截取时，通过反射分发至task对应的方法
	 */
	protected final void handleResult(Object data, DataTask task) {

		if (!interceptResult(data, task)) { // 默认false
			// Calls the owner's method named by the task with data as the single argument.
			ReflectUtils.invokeMethod(owner, task.methodName, new Object[] { data }); // 调用对应的数据显示的方法
		}
	}

	/**
	 * 返回true时，数据不再分发至task对应的方法
	 * 
	 * @param data
	 * @param task
	 * @return 默认false，子类可以有选择性地重载
	 */
	protected boolean interceptResult(Object data, DataTask task) {
		return false;
	}
	
	/************
	 * 以config为参数调用task对应的方法
	 * 
	 * @param task
	 * @param config
	 */
	protected Object invokeTask(DataTask task, Object... config) {
		// Uses the same reflective target as handleResult, but the caller supplies the arguments.
		return ReflectUtils.invokeMethod(owner, task.methodName, config);
	}
	
	/************
	 * 以config为参数调用task对应的方法
	 * 
	 * @param task
	 * @param customType 调用方法的自定义类型
	 * @param config
	 */
	protected Object invokeTask(DataTask task,Class[] customType, Object... config) {
		// customType is passed to ReflectUtils together with config for resolving the method.
		return ReflectUtils.invokeMethod(owner, task.methodName, config, customType);
	}

	/***************
	 * 以config为参数调用指定方法
	 * 
	 * @param methodName
	 * @param config
	 */
	protected Object invokeMethod(String methodName, Object... config) {
		return ReflectUtils.invokeMethod(owner, methodName, config);
	}

	/***************
	 * 以config为参数调用指定方法
	 * 
	 * @param methodName
	 * @param config
	 */
	protected Object invokeMethod(String methodName,Class[] customType, Object... config) {
		return ReflectUtils.invokeMethod(owner, methodName, config, customType);
	}

	@Override
	public void onDataFailed(Object failObj, DataTask task) {
		finishLoading(task);
	}

	public void onMessageResult(BaseMessageModel message, DataTask task) {
		activity.closeProgressDialog();
		finishLoading(task);
	}

	/*****************
	 * 对加载完成后的处理
	 * 
	 * @param task
	 */
	private void finishLoading(DataTask task) {
		// Shared by data failure and message results. After closing the dialog and spinner, it
		// undoes the page step and reports an empty first load.
		activity.closeProgressDialog();
		finishRefreshState();
		if (listView != null) {
			if (listView.getSize() == 0) {
				listView.closeLoadMore();
			}

			// Undoes loadNextPage's increment. For example, pageIndex goes from 2 to 3 on request
			// and back to 2 on failure.
			if (task.type == MODE_LOAD_MORE) {
				pageIndex--;
			}

			// The failure dialog appears only when a first load leaves the list empty. A failed
			// refresh keeps the items already shown.
			if (task.type == MODE_FIRST_LOAD && listView.getSize() == 0) {
				activity.showLoadFailDialog();
			}
		}
	}
	
	/**
	 * 第一页数据加载
	 */
	public void loadFirstPage() { loadPage(0, listView.getPageNumber(), MODE_FIRST_LOAD); }
	
	/**
	 * Unwinds like finishLoading, but never closes load more or shows the failure dialog.
	 */
	@Override
	public void onLoadCancelled(DataTask task) {
		activity.closeProgressDialog();
		finishRefreshState();
		if (task.type == MODE_LOAD_MORE) {
			pageIndex--;
		}
	}

	/**
	 * Writes m under prefKey and returns the store's write result; it does not check for an
	 * existing entry.
	 */
	public boolean hasCache(final Object m) {
		return writeCache(m, prefKey);
	}

	/**
	 * 从缓存中获取数据，获取失败返回空
	 */
	public Object loadFromCache(Class<?> clazz) {
		return readCache(clazz, prefKey);
	}

	/**
	 * Empty here. loadFirstPage, loadNextPage and refreshPage all route through it, so an override
	 * is what actually starts a request.
	 */
	protected void loadPage(int pageIndex, int pageSize, int mode) {
	};

	/**
	 * Returns null if the store throws InstantiationException or IllegalAccessException.
	 */
	public <T> T readCache(Class<T> clazz, String prefKey) {
		dataStore = getDataStore();
		try {
			return (T) dataStore.read(clazz, prefKey);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean writeCache(final Object m, final String prefKey) {
		dataStore = getDataStore();
		return dataStore.write(m, prefKey, 0);
	}

	public void removeCache(final String key) {
		dataStore = getDataStore();
		dataStore.clear(key, 0);
	}

	public void deleteSharedPrefs(String name) {
		// Builds the path to the app's shared_prefs directory and deletes name plus ".xml" if it
		// exists. The result of delete is ignored.
		File file = new File("/data/data/" + activity.getPackageName().toString() + "/shared_prefs", name + ".xml");
		if (file.exists()) {
			file.delete();
		}
	}

	public void clearCache() {
		removeCache(prefKey);
	}

	private PreferenceStore getDataStore() {
		// Returns a new store without saving it; the callers assign the result to dataStore
		// themselves.
		return dataStore == null ? new PreferenceStore(activity) : dataStore;
	}

	private NetworkImageLoader getImageCache() {
		if (imageCache == null) {
			imageCache = new NetworkImageLoader();
		}
		return imageCache;
	}

	/**
	 * Timestamps the JSON text with the current time in milliseconds.
	 */
	public BaseCacheDataModel buildCacheModel(String jsonText) {
		BaseCacheDataModel model = new BaseCacheDataModel();
		model.setData(jsonText);
		model.setTime(new Date().getTime());
		return model;
	}

	@Override
	public void onErrorReload() {
		// Retrying after an error always restarts from the first page.
		loadFirstPage();
	}
	
	/*
	 * 滚动到最后一屏，加载更多
	 */
	@Override
	public void onLoadMore() {
		// Ignored while the list is empty. Pull-to-refresh is disabled during load more and
		// re-enabled by finishRefreshState when the load ends.
		if (listView == null || listView.getSize() == 0) { 
			return; 
		}
		listView.disableRefresh();
		loadNextPage();
	}

	/*
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		// Load more is closed first; showList reopens it if the refreshed page is full.
		if (listView != null) {
			listView.closeLoadMore();
		}
		refreshPage();
	}

	public boolean loadNextPage() {
		// The pre-increment means a list on page 0 requests page 1. The method always returns
		// false.
		loadMode = MODE_LOAD_MORE;
		loadPage(++pageIndex, listView.getPageNumber(), MODE_LOAD_MORE);
		return false;
	}
	
	public boolean refreshPage() {
		// Resets pageIndex so that a later load more continues from page 1.
		loadMode = MODE_REFRESH;
		pageIndex = 0;
		loadPage(0, listView.getPageNumber(), MODE_REFRESH);
		return false;
	}

	/**
	 * Stops the refresh spinner and re-enables pull-to-refresh, which onLoadMore had disabled.
	 */
	private void finishRefreshState() {
		if (listView != null) {
			listView.closeRefresh();
			listView.enableRefresh();
		}
	}
	
	/**
	 * Its fields are filled in by saveCache before the thread starts. run hands them to
	 * CacheManager as one CacheModel.
	 */
	class CacheSaver implements Runnable {
		public String cacheString;
		public Object model;
		public DataTask task;

		@Override
		public void run() {
			CacheModel cacheModel = new CacheModel();
			cacheModel.setCacheString(cacheString);
			cacheModel.setModel(model);
			cacheModel.setTask(task);
			CacheManager.CACHE_MANAGER.saveData(cacheModel);
		}

	}

	class CacheLoader implements Runnable {
		/**
		 * Set by loadFromCacheAsync before the thread starts.
		 */
		public DataTask task;

		@Override
		public void run() {
			// Runs off the main thread. A miss shows progress, except on refresh, through its own
			// main-thread post, and a hit is passed to onCacheLoaded on the main looper.
			CacheModel cacheModel = CacheManager.CACHE_MANAGER.getData(task);
			if (cacheModel == null) {
				if (loadMode != MODE_REFRESH) {
					showLoadingProgress(task);
				}
			} else {
				Message msg = new Message();
				msg.obj = cacheModel;
				new Handler(Looper.getMainLooper()) {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						onCacheLoaded((CacheModel) msg.obj);
					}
				}.sendMessage(msg);
			}
		}
	}
}
