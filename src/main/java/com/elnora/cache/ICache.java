/*
 * Defines a key-value cache of Serializable values, with typed reads, writes with optional
 * creation time and expiry, deletion and bulk puts.
 */
package com.elnora.cache;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 缓存接口
 */
public interface ICache {
	<T extends Serializable> T get(String key, Class<T> obj);

	void put(String key, Serializable obj);

	void put(String key, Serializable obj, Date createTime, Long expires);

	void del(String key);

	boolean putAll(Map<String, Serializable> values);
}
