package com.elnora.cache.utils;

import com.elnora.cache.ICache;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class CacheUtils {
	/**
	 * Calls put for each entry in the map's iteration order; a null cache, or a null or empty map,
	 * does nothing.
	 */
	public static void putAll(ICache cache, Map<String, Serializable> values) {
		if (cache != null && !isEmpty(values)) {
			Set<Map.Entry<String, Serializable>> entrys = values.entrySet();
			for (Map.Entry<String, Serializable> entry : entrys) {
				cache.put(entry.getKey(), entry.getValue());
			}
		}
	}

	private static boolean isEmpty(Map<?, ?> values) {
		return values == null || values.isEmpty();
	}
}
