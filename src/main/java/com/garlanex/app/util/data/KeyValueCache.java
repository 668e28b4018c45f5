package com.garlanex.app.util.data;

import android.support.v4.util.ArrayMap;

/**
 * 小容量的键值缓存，可按下标遍历
 */
public class KeyValueCache<K, V> extends ArrayMap<K, V> {
}
