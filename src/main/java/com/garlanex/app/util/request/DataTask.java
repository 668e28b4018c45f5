/*
 * Describes one request: its mode, the owner method that receives results, an optional cache key
 * and an optional target class name.
 */
package com.garlanex.app.util.request;

import com.garlanex.app.net.UserSession;

public class DataTask {
	public int type = -1;
	public String methodName = null;
	public String cacheKey = null;
	public String className = null;

	/**
	 * Creates a task without a cache key or target class.
	 */
	public static com.garlanex.app.util.request.DataTask create(int s, String methodName) {
		return create(s, methodName, null, null);
	}

	/**
	 * A non-empty cache key is prefixed with the session uid, so "home" for uid 42 becomes
	 * "42home". This keeps each user's cache entries apart.
	 */
	public static com.garlanex.app.util.request.DataTask create(int s, String methodName, String cacheKey, Class<?> clazz) {
		com.garlanex.app.util.request.DataTask task = new DataTask();
		task.type = s;
		task.methodName = methodName;

		if (clazz != null)
			task.className = clazz.getName();

		// 缓存键以当前用户标识为前缀
		if (cacheKey != null && cacheKey.length() != 0)
			task.cacheKey = (UserSession.getInstance() != null ? UserSession.getInstance().getUid() : "") + cacheKey;

		return task;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	/**
	 * Stores the key as given, without the uid prefix.
	 */
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * Returns null if the class cannot be found.
	 */
	public Class getTargetClass() {
		Class cls = null;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return cls;
	}

}
