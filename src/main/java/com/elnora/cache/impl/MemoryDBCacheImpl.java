/*
 * Two-level store over the shared DBCacheImpl and MemoryCacheImpl singletons. Reads try memory
 * first, then fall back to the database and copy any hit into memory; writes and deletes go to
 * both layers. init must run before getInstance.
 */
package com.elnora.cache.impl;

import android.content.Context;

import com.elnora.cache.domain.Cache;

/**
 * 程序运行时缓存，数据优先存放在内存中，内存中不存在时会到DB中查找并加回内存中。
 * 
 */
public class MemoryDBCacheImpl extends BaseCacheImpl {

	private static MemoryDBCacheImpl _instance;

	public static MemoryDBCacheImpl getInstance() {
		// Thrown until init has been called.
		if (_instance == null)
			throw new RuntimeException("请在app入口初始化MemoryCacheImpl");
		return _instance;
	}

	public static void init(Context context) {
		_instance = new MemoryDBCacheImpl(context.getApplicationContext());
	}

	DBCacheImpl dbCache;
	MemoryCacheImpl memoryCache;

	protected MemoryDBCacheImpl(Context context) {
		super(context);
		dbCache = DBCacheImpl.getInstance(context);
		memoryCache = MemoryCacheImpl.getInstance(context);
	}

	protected Cache getCache(String key) {
		Cache ret = memoryCache.getCache(key);
		if (ret == null) {
			ret = dbCache.getCache(key);
			if (ret != null)
				memoryCache.putCache(ret);
		}
		return ret;
	}

	protected void putCache(Cache cache) {
		// If the database write throws, the memory write is skipped and put swallows the
		// exception.
		dbCache.putCache(cache);
		memoryCache.putCache(cache);
	}

	protected void delCache(String key) {
		// Memory is cleared first; if the database delete then throws, the next read finds the row
		// in the database and loads it back into memory.
		memoryCache.delCache(key);
		dbCache.delCache(key);
	}
}
