package com.garlanex.app.postereditor.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Downloads each url to the file getTargetFile names (an existing file is reused while
 * shouldCache is true), turns it into a result with processFile, and hands the results, keyed by
 * url, to onResult and the listeners on the main thread. A cancelled loader reports null.
 */
public abstract class AsyncLoader<T> extends AsyncTask<Void, Object, HashMap<String, T>> {

    public interface LoadListener<T> {
        void onLoaded(String[] urls, Map<String, T> results);

        void onProgress(String url, float progress);
    }

    private final String[] urls;
    private final List<LoadListener<T>> listeners = new CopyOnWriteArrayList<>();

    public AsyncLoader(String... urls) {
        this.urls = urls;
    }

    /**
     * The key of the first url in the results.
     */
    public String getKey() {
        return urls == null || urls.length == 0 ? null : urls[0];
    }

    public String[] getUrls() {
        return urls;
    }

    public void addListener(LoadListener<T> listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoadListener<T> listener) {
        listeners.remove(listener);
    }

    /**
     * The executor start() uses when the loader runs serially.
     */
    protected Executor getExecutor() {
        return AsyncTask.SERIAL_EXECUTOR;
    }

    public boolean runsSerially() {
        return false;
    }

    /**
     * Runs on getExecutor() when the loader runs serially, else on the shared pool.
     */
    public AsyncLoader<T> start() {
        executeOnExecutor(runsSerially() ? getExecutor() : AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    public boolean shouldCache() {
        return true;
    }

    /**
     * The file the url at index is downloaded to.
     */
    protected abstract File getTargetFile(String url, int index);

    /**
     * The result made from the downloaded file (background thread).
     */
    protected abstract T processFile(File file, int index);

    @Override
    protected HashMap<String, T> doInBackground(Void... params) {
        HashMap<String, T> results = new HashMap<>();
        if (urls == null) {
            return results;
        }
        for (int i = 0; i < urls.length && !isCancelled(); i++) {
            String url = urls[i];
            T result = null;
            try {
                File file = getTargetFile(url, i);
                if (file != null) {
                    if (!shouldCache() || !file.exists() || file.length() == 0) {
                        download(url, file);
                    }
                    if (!isCancelled()) {
                        result = processFile(file, i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            results.put(url, result);
        }
        return isCancelled() ? null : results;
    }

    private void download(String url, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        File temp = new File(file.getPath() + ".tmp");
        try {
            if (conn.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
                throw new IOException(conn.getResponseCode() + " " + url);
            }
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        publishProgress(url, done / (float) total);
                    }
                }
            } finally {
                FileUtils.closeQuietly(in);
                FileUtils.closeQuietly(out);
            }
            file.delete();
            if (!temp.renameTo(file)) {
                throw new IOException("can't write " + file);
            }
        } finally {
            temp.delete();
            conn.disconnect();
        }
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        onProgressUpdate((Float) values[1], (String) values[0]);
    }

    /**
     * Download progress (0..1) of the url, on the main thread.
     */
    protected void onProgressUpdate(float value, String url) {
        for (LoadListener<T> listener : listeners) {
            listener.onProgress(url, value);
        }
    }

    @Override
    protected final void onPostExecute(HashMap<String, T> results) {
        onResult(results);
    }

    @Override
    protected final void onCancelled(HashMap<String, T> results) {
        onResult(null);
    }

    /**
     * The results by url (null when cancelled), on the main thread.
     */
    protected void onResult(HashMap<String, T> results) {
        for (LoadListener<T> listener : listeners) {
            listener.onLoaded(urls, results);
        }
    }
}
