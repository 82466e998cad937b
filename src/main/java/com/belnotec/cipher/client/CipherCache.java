/*
 * Because get holds the instance lock while _get runs, one slow lookup blocks every other key, and
 * stored entries are never removed.
 */
package com.belnotec.cipher.client;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存_get的结果，非空才缓存；客户端是共享的，多线程安全
 */
public abstract class CipherCache<K, V> {
	private Map<K, V> cache = new HashMap<K, V>();

	public synchronized V get(K key) {
		V value = cache.get(key);
		if (value == null) {
			value = _get(key);
			if (value != null) {
				cache.put(key, value);
			}
		}
		return value;
	}

	protected abstract V _get(K key);
}
