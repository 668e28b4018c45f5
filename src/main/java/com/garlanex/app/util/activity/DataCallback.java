package com.garlanex.app.util.activity;

/**
 * A screen that takes the data a presenter loaded.
 */
public interface DataCallback<T> {
	void setData(T data);
}
