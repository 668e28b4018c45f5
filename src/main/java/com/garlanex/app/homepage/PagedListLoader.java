/*
 * Base for paged list loaders. It keeps a mutable string parameter map holding the page number and
 * page size under overridable key names, and a weakly held callback so pending responses don't
 * keep the listener alive. Subclasses implement refresh and loadMore, read and write the page
 * through getPage and setPage or the map directly, and build request URLs from getUrl and
 * getParams.
 */
package com.garlanex.app.homepage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/*
     分页列表加载器
 */
public abstract class PagedListLoader<T> {

    public interface PagedCallback<T> {
        void onLoadData(List<T> data);
        void onLoadMoreData(List<T> data);
    }
    public interface TotalCallback{
        void getTotal(int total);
    }

    private Map<String, String> params;

    private String url;

    private int pageSize = 20; // 当前请求在当页加载的数量

    /**
     * getCallback returns null once the listener has been collected, and subclasses check for that
     * before delivering.
     */
    private WeakReference<PagedCallback<T>> callbackRef;

    private final AtomicBoolean loading = new AtomicBoolean();

    public PagedListLoader(PagedCallback<T> callback) {
        this.callbackRef = new WeakReference<>(callback);
        this.params = new HashMap<>();
        // The key methods and getPageSize run during construction, before subclass fields are
        // assigned, so overrides must not depend on those fields.
        this.params.put(getPageNumberKey(), "0");
        // Example: a subclass whose getPageSize returns 20 starts with per_page="20" and
        // page_number="0".
        this.params.put(getPageSizeKey(), "" + getPageSize());
    }

    /**  获取页数请求参数的字段名  */
    protected String getPageNumberKey() {
        return "page_number";
    }

    /**  获取单页加载数请求参数的字段名  */
    protected String getPageSizeKey() {
        return "per_page";
    }

    public abstract void refresh(); //刷新

    public abstract void loadMore();//加载更多

    public PagedCallback<T> getCallback() {
        return callbackRef == null ? null : callbackRef.get();
    }

    /** 获取单页加载数量 */
    public int getPageSize(){
        return pageSize;
    }
    /** 获取当前加载页数 */
    public int getPage() {
        // A missing or non-numeric page gives 0, because parseInt throws NumberFormatException for
        // null as well as for bad text.
        int size = 0;
        try {
            size = Integer.parseInt(params.get(getPageNumberKey()));
        } catch (NumberFormatException e) {
            //ignore
        }
        return size;
    }

   /** 设置当前加载页数 */
    public void setPage(int page) {
        this.params.put(getPageNumberKey(), "" + page);
    }

    /** 设置当前加载数量 */
    public void setPageSize(int pageSize) {
        // Also writes the map, so the next URL carries the new size even when a subclass overrides
        // getPageSize.
        this.pageSize = pageSize;
        this.params.put(getPageSizeKey(), "" + this.pageSize);
    }

    public Map<String, String> getParams() {
        // Returns the live map, so writes by subclasses change later requests.
        return params;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLoading(){
        this.loading.set(true);
    }

    public boolean isLoading(){
        return this.loading.get();
    }
}
