/*
 * Whole-poster document. On refresh it reads the previous platform and version from the history
 * object, stamps the current browser info, app version and "android" there, and builds Page
 * objects from the array under "json". Pages are kept ordered by their index values; adding,
 * inserting and removing pages keep those values consistent and notify PosterListeners. Export and
 * scaling are passed on page by page. onLoad must run first, because pages stays null until then.
 */
package com.garlanex.app.postereditor.model;

import com.garlanex.app.util.AppConfig;
import com.garlanex.app.util.json.JsonArray;
import com.garlanex.app.util.json.JsonException;
import com.garlanex.app.util.json.JsonObject;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.KeyboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 针对原始海报json数据的封装
 */
public class Poster extends DataNode {
    public interface PosterListener  {

        public void onPageRemoved(Page target);

        public void onPageAdded(Page data, int index);
    }

    public static final String browserKey = "browser";
    public static final String versionKey = "version";
    public static final String saveTimeKey = "saveTime";
    public static final String platform = "platform";
    public static final String jsonKey = "json";
    public static final String historyKey = "history";
    private String type;
    private String platformName;
    private String version;
    /**
     * Null until onLoad runs; some methods check for that and return null or -1 or do nothing,
     * while others iterate it directly.
     */
    private List<Page> pages;
    private List<PosterListener> pageListeners = new ArrayList<>();

    /**
     * Passed as the second constructor argument of every Page that loadPages creates.
     */
    protected int pageSize;

    public Poster(JsonObject json,int pageSize) {
        super(json);
        this.pageSize=pageSize;
    }

    /**
     * 初始化数据，作为查询性能的优化，实现该方法来创建或查询的需要属性设置到 data 中
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        JsonObject json=getData();
        // A missing history object is created and attached first, so the stamping below always has
        // an object to write into.
        JsonObject history = json.optObject(historyKey);
        if (history==null){
            history=new JsonObject();
            try {
                json.put(historyKey, history);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        // Read before being overwritten, so getPlatform and getVersion report the values saved in
        // the loaded data, not this device's.
        platformName = history.stringOrNull(platform);
        version = history.stringOrNull(versionKey);
        try {
            history.set(browserKey, KeyboardUtil.getBrowserInfo());
            history.set(versionKey, AppConfig.getVersionName(AppContext.getContext()));
            history.set(platform, "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadPages(json.optArray(jsonKey));
    }

    public String getPlatform() {
        return platformName;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Entries that are not objects are skipped. Each page is linked to this poster, loaded, and
     * has its children reindexed. Pages are then sorted by their stored pageIndex and renumbered
     * by position, so stored indexes 3 and 1 become 1 and 0.
     */
    private void loadPages(JsonArray pageDataArray) {// 初始化所有的 page
        if(pageDataArray==null)
            pages=new ArrayList<>();
        else {
            int length = pageDataArray.length();
            pages = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JsonObject pageData = pageDataArray.optObject(i);
                if (pageData!=null) {
                    Page newPage = new Page(pageData,pageSize);
                    newPage.setPage(this);
                    newPage.refresh();
                    newPage.resetIndexes();
                    pages.add(newPage);
                }
            }
            Collections.sort(pages,Page.indexComparator);
            for(int i=0;i<pages.size();i++)
                pages.get(i).setIndex(i);
        }
    }

    /**
     * 将海报缩放至一定比例，后继直接使用直接缩放后的大小
     */
    @Override
    protected void applyScale(float scale) {
        super.applyScale(scale);
    }

    @Override
    protected void onScaleChanged(float scale){
        // Each page's setScale runs its own applyScale on the live page data.
        super.onScaleChanged(scale);
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setScale(scale);
        }
    }


    public void setType(String type){
        this.type=type;
    }

    public String getType() {
        return type;
    }

    /**
     * 导出回调，通知外部可以做一些导出特定的数据处理
     */
    @Override
    protected void onExport(JsonObject json,float scale) {
        // Pages are exported in list order, each through its own scaledCopy, and the new array
        // replaces whatever the poster copy held under "json".
        if(pages!=null) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < pages.size(); i++) {
                Page page=pages.get(i);
                array.add(page.exportAt(scale));
            }
            try {
                json.put(jsonKey,array);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The new listener first gets onPageAdded for every existing page. Duplicates are not
     * filtered, unlike DataNode.addListener. onLoad must already have run.
     */
    public void addListener(PosterListener listener) {
        this.pageListeners.add(listener);
        for (Page p : pages) {
            listener.onPageAdded(p, p.getIndex());
        }
    }

    public void removeListener(PosterListener onAddRemoveListener) {
        this.pageListeners.remove(onAddRemoveListener);
    }

    public void addPage(Page newPage){
        if(pages!=null) {
            // The new page's index is the current page count, which places it on top only while
            // existing indexes run contiguously from 0.
            int index = pages.size();
            newPage.setIndex(index);
            pages.add(newPage);
            for (PosterListener listener : pageListeners)
                listener.onPageAdded(newPage,index);
        }
    }

    /**
     * 在指定位置插入指定页，该方法不会触发数据改变，需要手动触发数据变化的事件
     */
    public void insertPage(Page page,int targetIndex){
        if(pages!=null) {
            // Shifts every page at or after targetIndex up by one, then appends the new page at
            // the end of the list without re-sorting, so list order and index order can differ.
            // Example: indexes [0,1,2] with target 1 become [0,2,3], plus the new page at 1.
            for(int i=0;i<pages.size();i++){
                Page p=pages.get(i);
                int index=p.getIndex();
                if(index>=targetIndex)
                    p.setIndex(index+1);
            }
            page.setIndex(targetIndex);
            pages.add(page);
            for (PosterListener listener : pageListeners)
                listener.onPageAdded(page,targetIndex);
        }
    }

    public Page removePage(Page page){
        Page nextValidPage=null;
        if(pages==null||pages.size()<1)
            return null;
        // Sorting first makes list position follow index order, so the returned neighbour is the
        // next page by index, or the previous one when removing the last page; with a single page,
        // null is returned. Afterwards the remaining indexes are compacted to 0..n-1.
        Collections.sort(pages,Page.indexComparator);
        int index=pages.indexOf(page);
        if(pages.size()>1) {
            if (index == pages.size() - 1)
                nextValidPage = pages.get(index - 1);
            else
                nextValidPage = pages.get(index + 1);
        }
        pages.remove(page);
        for(int i=0;i<pages.size();i++) {
            Page p = pages.get(i);
            p.setIndex(i);
        }
        for (PosterListener listener : pageListeners)
                listener.onPageRemoved(page);
        return nextValidPage;
    }

    public List<Page> getPages(){
        return pages;
    }

    /**
     * Strict > means the first page in list order wins a tie; returns null when there are no
     * pages.
     */
    public Page getTopPage(){
        Page top=null;
        int index=-1;
        for(int i=0;i<pages.size();i++) {
            Page page = pages.get(i);
            if(page.getIndex()>index){
                index=page.getIndex();
                top=page;
            }
        }
        return top;
    }

    /**
     * Mirror of getTopPage: the lowest index wins, ties go to the first page in the list, and an
     * empty list gives null.
     */
    public Page getBottomPage(){
        Page bottom=null;
        int index=Integer.MAX_VALUE;
        for(int i=0;i<pages.size();i++) {
            Page page = pages.get(i);
            if(page.getIndex()<index){
                index=page.getIndex();
                bottom=page;
            }
        }
        return bottom;
    }

    /**
     * 清理所有页面，页面及其元素绑定的 listener 都会被清理掉
     */
    public void clearPages(){
        // Detaches the listeners of each page, its child listeners and each child, clears the list
        // returned by getChildren, and then empties the page list. PosterListeners are not told.
        for(int i=0;i<pages.size();i++) {
            Page page = pages.get(i);
            page.clearListeners();
            page.clearChildListeners();
            List<Element> children=page.getChildren();
            for(Element child:children)
                child.clearListeners();
            children.clear();
        }
        pages.clear();
    }

    public Page getPage(int index) {
        // Looks up by list position, not by page index; after insertPage the two can differ.
        return pages==null?null:pages.get(index);
    }

    public int getPageCount() {
        // Returns -1 before onLoad has built the list, to tell that apart from an empty poster.
        return pages==null?-1:pages.size();
    }
}
