/*
 * Plain holder pairing a cached text with the time it was stored, both written through setters;
 * the time is 0 until set.
 */
package com.garlanex.app.util.model;

/**
 * 缓存的数据文本及缓存时间
 */
public class BaseCacheDataModel {

    private String data;

    private long time;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
