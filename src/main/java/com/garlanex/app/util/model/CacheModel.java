/*
 * A plain holder whose three fields are set and read independently of each other. Nothing ties the
 * text to the model or to the task.
 */
package com.garlanex.app.util.model;

import com.garlanex.app.util.request.DataTask;

/**
 * 列表数据的缓存：原始文本或解析后的模型，以及对应的 task
 */
public class CacheModel {

    private String cacheString;

    /**
     * This is typed as Object, so a reader must cast it to whatever type was stored, and nothing
     * here checks that type.
     */
    private Object model;

    private DataTask task;

    public String getCacheString() {
        return cacheString;
    }

    public void setCacheString(String cacheString) {
        this.cacheString = cacheString;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public DataTask getTask() {
        return task;
    }

    public void setTask(DataTask task) {
        this.task = task;
    }
}
