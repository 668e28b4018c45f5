/*
 * Runs jobs on one dedicated HandlerThread and delivers each job's outcome through a Handler bound
 * to the thread that built the worker. execute wraps a BackgroundTask in a TaskRunnable, queues it
 * on the worker looper after an optional delay, and records it in a map under a key so it can be
 * cancelled by name. The runnable calls doInBackground on the worker thread, then posts onResult,
 * onError or onCancel back, where the map entry is dropped. shutdown quits the thread and cancels
 * every recorded task, and a later execute or reopen starts a fresh thread.
 */
package com.garlanex.app.postereditor.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackgroundWorker {
    private Handler workerHandler;
    private HandlerThread workerThread;
    /**
     * Built without a Looper argument, so it binds to the constructing thread's looper; that
     * thread needs a Looper, and every result, error and cancel callback runs on it.
     */
    private final Handler mainHandler;
    /**
     * At most one entry per key: a later execute with the same key replaces the earlier runnable
     * here while the earlier one stays queued.
     */
    private Map<String, TaskRunnable<?, ?>> tasks = new HashMap<>();
    private boolean closed;
    private String name;

    public BackgroundWorker(String name) {
        this.name = name == null ? getClass().getName() : name;
        mainHandler = new Handler();
        ensureThread();
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void reopen() {
        if (this.closed) {
            this.closed = false;
        }
        ensureThread();
    }

    private void postDelayed(Runnable callback, long delayMillis) {
        if (this.closed) {
            throw new RuntimeException("BackgroundWorker is closed:" + this.name);
        }
        // Lets a job posted after shutdown start a fresh thread instead of posting to a null
        // handler.
        ensureThread();
        workerHandler.postDelayed(callback, delayMillis);
    }

    private void cancelCallback(Runnable callback) {
        if (workerHandler != null) {
            workerHandler.removeCallbacks(callback);
        }
    }

    private void ensureThread() {
        if (workerThread == null) {
            workerThread = new HandlerThread(this.name);
            workerThread.start();
            // The Handler is made after start() because getLooper needs a started thread.
            workerHandler = new Handler(workerThread.getLooper());
        }
    }

    public void cancel(String taskKey) {
        TaskRunnable<?, ?> taskRunnable = tasks.remove(taskKey);
        if (taskRunnable != null) {
            taskRunnable.cancel();
            if (workerHandler != null) {
                workerHandler.removeCallbacks(taskRunnable);
            }
        }
    }

    public <Param, T> TaskRunnable<Param, T> execute(String key, BackgroundTask<Param, T> callback, long delayMillis, Param... params) {
        if (key == null) {
            // Without a key the callback's toString serves as key, so jobs sharing one callback
            // object share a key.
            key = callback.toString();
        }
        TaskRunnable<Param, T> subscriber = new TaskRunnable<>(key, callback, params);
        // Posting comes before the map insert, so when postDelayed throws on a closed worker
        // nothing is recorded.
        postDelayed(subscriber, delayMillis);
        tasks.put(key, subscriber);
        return subscriber;
    }

    public <Param, T> TaskRunnable<Param, T> execute(String key, BackgroundTask<Param, T> callback, Param... params) {
        return execute(key, callback, 0, params);
    }

    public <Param, T> TaskRunnable<Param, T> execute(BackgroundTask<Param, T> callback, Param... params) {
        return execute(null, callback, 0, params);
    }

    public <Param, T> TaskRunnable<Param, T> execute(final BackgroundTask<Param, T> callback, long delayMillis, Param... params) {
        return execute(null, callback, delayMillis, params);
    }

    public void post(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public void shutdown() {
        if (workerThread != null) {
            try {
                workerThread.quit();
                workerThread = null;
                workerHandler = null;
            } catch (Throwable throwable) {
            }
        }
        // Copy first because each cancel removes its own entry from tasks while the loop runs;
        // with workerHandler already null, these cancels only set the flag.
        List<TaskRunnable<?, ?>> copies = new ArrayList<>(tasks.values());
        for (TaskRunnable<?, ?> runnable : copies) {
            runnable.cancel();
        }
        copies.clear();
        tasks.clear();
    }

    public class TaskRunnable<Param, T> implements Runnable {
        private final BackgroundTask<Param, T> callback;
        private Param[] params;
        private boolean cancelled;
        private T result;
        private final String key;

        TaskRunnable(String key, @NonNull BackgroundTask<Param, T> callback, Param... params) {
            this.callback = callback;
            this.key = key;
            this.params = params;
        }

        public void run() {
            if (this.cancelled) {
                postCancel();
                return;
            }
            try {
                // A cancel arriving during this call does not stop it; it only turns the delivered
                // outcome into onCancel.
                this.result = callback.doInBackground(params);
            } catch (final Throwable error) {
                Log.e("BackgroundWorker", "Subscriber.run:", error);
                notifyError(error);
                return;
            }
            if (this.cancelled) {
                postCancel();
            } else {
                // Cancelled is checked again on delivery because cancel may come between this post
                // and its execution; result is nulled after onResult so the runnable drops its
                // reference.
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (cancelled) {
                            notifyCancelled();
                        } else {
                            notifySuccess(result);
                            result = null;
                        }
                    }
                });
            }
        }

        private void notifyError(final Throwable error) {
            mainHandler.post(new Runnable() {
                public void run() {
                    Log.e("BackgroundWorker", "postError", error);
                    TaskRunnable.this.callback.onError(error);
                    // Identity check so an older runnable sharing its key with a newer one never
                    // removes the newer entry; notifySuccess, notifyCancelled and cancel do the
                    // same.
                    if (BackgroundWorker.this.tasks.get(key) == TaskRunnable.this) {
                        BackgroundWorker.this.tasks.remove(key);
                    }
                }
            });
        }

        private void postCancel() {
            mainHandler.post(new Runnable() {
                public void run() {
                    notifyCancelled();
                }
            });
        }

        protected void notifySuccess(T result) {
            this.callback.onResult(result);
            if (BackgroundWorker.this.tasks.get(key) == this) {
                BackgroundWorker.this.tasks.remove(key);
            }
        }

        protected void notifyCancelled() {
            Log.e("BackgroundWorker", "onCanceled");
            this.callback.onCancel();
            if (BackgroundWorker.this.tasks.get(key) == this) {
                BackgroundWorker.this.tasks.remove(key);
            }
        }

        public void cancel() {
            // Removes the job from the worker queue if it has not started, in which case run never
            // executes and no onCancel is delivered.
            cancelCallback(this);
            cancelled = true;
            if (BackgroundWorker.this.tasks.get(key) == this) {
                BackgroundWorker.this.tasks.remove(key);
            }
        }

        public boolean isCancelled() {
            return this.cancelled;
        }
    }

    public static class NoOpCallback<Param, R> implements BackgroundTask<Param, R> {
        public R doInBackground(Param... params) throws Exception {
            return null;
        }

        public void onResult(@Nullable R data) {
        }

        public void onCancel() {
        }

        public void onError(Throwable error) {
        }
    }

    /**
     * doInBackground runs on the worker thread; the other three run on the constructing thread,
     * one of them per job that runs.
     */
    public interface BackgroundTask<Param, R> {
        R doInBackground(Param... params) throws Exception;

        void onResult(@Nullable R data);

        void onError(Throwable error);

        void onCancel();
    }
}
