/*
 * Keeps the last data for each task's cache key in two places: a concurrent in-memory map of
 * CacheModel objects, and a file under the app cache folder named by the MD5 of the key. saveData
 * writes to both; getData reads memory first and falls back to the file. After a restart only the
 * text comes back, not the parsed model. A missing task or key is ignored by both methods.
 */
package com.garlanex.app.util.cache;

import com.garlanex.app.util.file.FileNameUtil;
import com.garlanex.app.util.io.IoUtil;
import com.garlanex.app.util.model.CacheModel;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.system.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last data of each list, by its task's cache key: the text in a file (kept across starts)
 * and the parsed model in memory.
 */
public class CacheManager {

    public static final CacheManager CACHE_MANAGER = new CacheManager();

    private static final String CACHE_FOLDER = "data_cache";

    private final Map<String, CacheModel> mMemory = new ConcurrentHashMap<>();

    private CacheManager() {
    }

    private File getCacheFile(String cacheKey) {
        return new File(new File(AppContext.getContext().getCacheDir(), CACHE_FOLDER), FileNameUtil.md5(cacheKey));
    }

    public void saveData(CacheModel cacheModel) {
        DataTask task = cacheModel.getTask();
        if (task == null || task.getCacheKey() == null) {
            return;
        }
        // Memory is updated even when the text is null, so a model-only entry is served from
        // memory but never reaches disk.
        mMemory.put(task.getCacheKey(), cacheModel);
        String text = cacheModel.getCacheString();
        if (text == null) {
            return;
        }
        File file = getCacheFile(task.getCacheKey());
        // Creates data_cache on the first save; each save replaces the file's whole content.
        file.getParentFile().mkdirs();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write removes the file, so a partial text is not read back later.
            file.delete();
        } finally {
            IoUtil.closeQuietly(os);
        }
    }

    /**
     * The cached data of the task's key, or null if there is none.
     */
    public CacheModel getData(DataTask task) {
        if (task == null || task.getCacheKey() == null) {
            return null;
        }
        CacheModel cached = mMemory.get(task.getCacheKey());
        // The caller always gets a new CacheModel holding its own task, not the stored object,
        // though the model inside is the same one.
        CacheModel cacheModel = new CacheModel();
        cacheModel.setTask(task);
        if (cached != null) {
            cacheModel.setCacheString(cached.getCacheString());
            cacheModel.setModel(cached.getModel());
            return cacheModel;
        }
        File file = getCacheFile(task.getCacheKey());
        if (!file.exists()) {
            return null;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            cacheModel.setCacheString(IoUtil.readString(is));
            return cacheModel;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtil.closeQuietly(is);
        }
    }
}
