/*
 * Loads font typefaces in the background and fans the results out to listeners. loadTypeface
 * starts one FontDownloadTask per font id, or attaches another listener to the task already
 * running for that font, and each caller gets a handle that can detach it. When a task ends it
 * leaves activeTasks, a missing typeface is remembered by link for retryFailed, and both the
 * global TypefaceListeners and the per-font TypefaceLoadListeners are told, the latter on the main
 * thread. activeCount counts tasks started since the set last emptied, giving listeners an
 * n-of-total figure.
 */
package com.garlanex.app.postereditor.resource;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garlanex.app.postereditor.core.Cancellable;
import com.garlanex.app.postereditor.resource.callback.LoadCallback;
import com.garlanex.app.postereditor.utils.AsyncLoader;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.util.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TypefaceManager {
    private static TypefaceManager instance;
    private final List<TypefaceListener> listeners = new ArrayList<TypefaceListener>();
    /**
     * Running downloads keyed by font id; an entry lives from start until onResult.
     */
    private final Map<String, FontDownloadTask> activeTasks = new HashMap<String, FontDownloadTask>();

    /**
     * Per-font listener sets; being hash sets, each listener is kept once per font.
     */
    private final Map<Font, Set<TypefaceLoadListener>> callbacksByFont = new LinkedHashMap<Font, Set<TypefaceLoadListener>>();

    /**
     * Failed loads keyed by font link, holding the font and callback so retryFailed can issue them
     * again.
     */
    private Map<String, PendingRequest> failedRequests = new LinkedHashMap<String, PendingRequest>();
    /**
     * Tasks in the current batch: raised on each start, lowered for a task that ended with null
     * results, reset to 0 once no task is active.
     */
    private int activeCount;

    private TypefaceManager() {

    }

    public void addListener(TypefaceListener listener) {
        listeners.add(listener);
    }

    public void addCallback(Font font, TypefaceLoadListener listener){
        Set<TypefaceLoadListener> listeners = callbacksByFont.get(font);
        if (listeners == null) {
            listeners = new HashSet<TypefaceLoadListener>();
            callbacksByFont.put(font, listeners);
        }
        listeners.add(listener);
    }

    public void removeListener(TypefaceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Removes the listener from the first font set holding it only, leaving other registrations
     * and empty sets in place.
     */
    public void removeCallback(TypefaceLoadListener listener){
        Collection<Set<TypefaceLoadListener>> sets = callbacksByFont.values();
        for (Set<TypefaceLoadListener> set : sets) {
            if (set.remove(listener)) {
                break;
            }
        }
    }


    private void notifyProgress(String link, float progress) {
        for (TypefaceListener listener : listeners) {
            listener.onProgress(link, progress, activeTaskCount(), totalCount());
        }
    }

    /**
     * Created lazily on the first call.
     */
    public static TypefaceManager getInstance() {
        if (instance == null) {
            instance = new TypefaceManager();
        }
        return instance;
    }

    public Cancellable loadTypeface(final Font font, final LoadCallback<Typeface> callback) {
        final String link = font.getLink();
        // A second request for a font whose download is running shares that task instead of
        // starting another.
        FontDownloadTask task = getActiveTask(font);
        // Check if already active
        AsyncLoader.LoadListener<Typeface> typeFaceListener = new AsyncLoader.LoadListener<Typeface>() {
            @Override
            public void onLoaded(String[] urls, Map<String, Typeface> results) {
                // Null results report code 0 with no message; results lacking a typeface for the
                // first url report -1 with a message.
                if (results == null) {
                    callback.onError(null, 0);
                } else {
                    Typeface tf = results.get(urls[0]);
                    if (tf == null) {
                        Logger.warn("DownloadService", "downloadTypeface:failed");
                        callback.onError("字体下载失败", -1);
                    } else callback.onSuccess(tf);
                }
            }

            @Override
            public void onProgress(String link, float progress) {
                font.setDownloadProgress(progress);
            }
        };
        if (task != null) {
            task.addListener(typeFaceListener);
        } else {
            task = new FontDownloadTask(font, link){
                @Override
                protected void onResult(HashMap<String, Typeface> results) {
                    super.onResult(results);
                    removeActiveTask(font);
                    Typeface tf = null;
                    if (results == null) {
                        activeCount--;
                    } else {
                        tf = results.get(link);
                        if (tf == null) {
                            // Kept for retry under the link with the callback of the request that
                            // started the task; callers that joined later are not recorded.
                            failedRequests.put(link, new PendingRequest(font,callback));
                        }
                    }
                    finishLoad(font, tf);
                    // Reset comes after finishLoad, so the last task still reports the batch
                    // total: starting A, B and C gives 3, B ending with null results drops it to
                    // 2, and C finishing last reports 0 active of 2 before the count returns to 0.
                    if (activeTasks.size() == 0) {
                        activeCount = 0;
                    }

                }
            };
            task.addListener(typeFaceListener);
            task.start();
            addActiveTask(font, task);
            // Counted after registration so onStatus shows the new task in both figures.
            activeCount++;
            for (TypefaceListener listener:listeners){
                listener.onStatus(link, activeTaskCount(), totalCount());
            }
        }
        font.setStatus(1);
        return new FontRequestHandle(task, typeFaceListener);
    }

    private void finishLoad(Font font, Typeface tf) {

        String link = font.getLink();
        for (TypefaceListener listener : listeners) {

            listener.onTypefaceReady(link, tf, activeTaskCount(), totalCount());
        }

        notifyLoaded(font, tf);

        //下载完成后移除回调
        font.setOnDownloadProgressListener(null);
    }

    public void notifyLoaded(final Font font, final Typeface typeface) {
        // Calls from other threads re-post themselves to the main looper, so per-font listeners
        // run on the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyLoaded(font, typeface);
                }
            });
            return;
        }
        Collection<TypefaceLoadListener> listeners = callbacksByFont.get(font);
        if (listeners != null) {
            for (TypefaceLoadListener listener : listeners) {
                listener.onTypefaceLoaded(font, typeface);
            }
        }

    }

    private static class PendingRequest {
        Font font;
        LoadCallback<Typeface> callback;
        public PendingRequest(Font font, LoadCallback<Typeface> callback) {
            this.font = font;
            this.callback = callback;
        }
    }

    private void removeActiveTask(Font font) {
        activeTasks.remove(font.getFontIdNo());
    }

    private void addActiveTask(Font font, FontDownloadTask task) {
        activeTasks.put(font.getFontIdNo(), task);
    }

    private static class FontRequestHandle implements Cancellable {
        private AsyncLoader task;
        private AsyncLoader.LoadListener listener;

        public FontRequestHandle(AsyncLoader task, AsyncLoader.LoadListener listener) {
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void cancel() {
            // Detaches only this caller's listener; the download keeps running for any others.
            if (task != null) task.removeListener(listener);
            listener = null;
        }

        @Override
        public boolean isCancelled() {
            // True when the whole task was cancelled or this handle was.
            return task.isCancelled() || listener == null;
        }

        @Override
        public boolean isFinished() {
            return task.getStatus() == AsyncTask.Status.FINISHED;
        }
    }

    public FontDownloadTask getActiveTask(Font font) {
        return font == null ? null : activeTasks.get(font.getFontIdNo());
    }

    public int activeTaskCount() {
        return activeTasks.size();
    }

    public int totalCount() {
        // A value of -1 is replaced by the current number of active tasks.
        if (activeCount == -1) {
            activeCount = activeTaskCount();
        }
        return activeCount;
    }

    public void cancelAll(boolean interrupt) {
        Collection<FontDownloadTask> values = activeTasks.values();
        for (FontDownloadTask task : values) {
            task.cancel(interrupt);
        }
    }

    public void clearFailed() {
        failedRequests.clear();
    }

    /**
     * Re-issues every failed request through loadTypeface from a copy of the map, then clears it;
     * a font still downloading just gains another listener.
     */
    public void retryFailed() {
        int size = failedRequests.size();
        if (size > 0) {
            ArrayList<PendingRequest> failed = new ArrayList<PendingRequest>(failedRequests.values());
            for (PendingRequest pendingRequest : failed) {
                loadTypeface(pendingRequest.font, pendingRequest.callback);
            }
            failedRequests.clear();
        }

    }



    /**
     * Checked by link, while isActive and getActiveTask look up by font id.
     */
    public boolean isFailed(@NonNull Font font) {
        return failedRequests.containsKey(font.getLink());
    }


    public int failedCount() {
        return failedRequests.size();
    }

    public boolean isActive(Font font) {
        return activeTasks.containsKey(font.getFontIdNo());
    }

    public static class FontDownloadTask extends AsyncLoader<Typeface> {
        private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
        private static final int KEEP_ALIVE_SECONDS = 1;

        private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
            private final AtomicInteger threadCounter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "FontDownloadAsyncTask #" + threadCounter.getAndIncrement());
            }
        };

        private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);

        /**
         * One shared single-thread executor, so downloads run one at a time on threads named
         * FontDownloadAsyncTask #1, #2 and so on.
         */
        private static Executor executor = Executors.newSingleThreadExecutor(THREAD_FACTORY);

        protected Font font;

        public FontDownloadTask(Font font, String url) {
            super(url);
            this.font = font;
        }

        @Override
        protected Executor getExecutor() {
            return executor;
        }

        @Override
        public boolean runsSerially() {
            return true;
        }

        @Override
        protected File getTargetFile(String url, int width) {
            // The url and width are ignored; the file is chosen by the font alone.
            return ResourceManager.getFontFile(font);
        }

        @Override
        protected Typeface processFile(File file, int width) {
            return decodeTypeface(file, width);
        }

        protected Typeface decodeTypeface(File file, int width) {
            Typeface tf = null;
            // A missing file gives null; if the platform cannot build a typeface from it, the file
            // is deleted and null returned.
            if (file != null && file.exists()) {
                try {
                    tf = Typeface.createFromFile(file);
                } catch (Throwable e) {
                    e.printStackTrace();
                    file.delete();
                }
            }
            return tf;
        }

        @Override
        protected void onProgressUpdate(float value, String url) {
            super.onProgressUpdate(value, url);
            font.setDownloadProgress(value);
            // Progress goes to the font and to every global listener of the singleton.
            getInstance().notifyProgress(url, value);
            Log.i("DownloadAsyncTask", "onProgressChange:progress=" + value);
        }

        public Font getFont() {
            return font;
        }
    }

    /**
     * The first argument of onProgress and onTypefaceReady is the font link.
     */
    public interface TypefaceListener {
        void onProgress(String fontId, float progress, int activeCount, int maxCount);

        void onTypefaceReady(String fontId, Typeface font, int activeCount, int maxCount);

        void onStatus(String url, int activeTaskCount, int totalCount);
    }

    public interface TypefaceLoadListener{
        void onTypefaceLoaded(Font font, Typeface tf);
    }
}
