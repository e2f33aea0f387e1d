/*
 * Process-lifetime store that keeps Cache entries in a HashMap by key. Nothing is persisted or
 * evicted, so expired entries stay until they are overwritten or deleted, while get still hides
 * them.
 */
package com.elnora.cache.impl;

import android.content.Context;

import com.elnora.cache.domain.Cache;

import java.util.HashMap;

/**
 * 程序运行时缓存，数据存放在内存中
 * 
 */
public class MemoryCacheImpl extends BaseCacheImpl {
	private static MemoryCacheImpl _instance;

	public static MemoryCacheImpl getInstance(Context context) {
		if (_instance == null) {
			_instance = new MemoryCacheImpl(context.getApplicationContext());
		}
		return _instance;
	}

	private HashMap<String, Cache> cacheMap = new HashMap<String, Cache>();

	protected MemoryCacheImpl(Context context) {
		super(context);
	}

	protected Cache getCache(String key) {
		return cacheMap.get(key);
	}

	protected void putCache(Cache cache) {
		// The Cache object itself is stored, so it stays shared with any code that still holds it.
		cacheMap.put(cache.getKey(), cache);
	}

	protected void delCache(String key) {
		cacheMap.remove(key);
	}

}
