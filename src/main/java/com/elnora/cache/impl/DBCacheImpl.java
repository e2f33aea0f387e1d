/*
 * Persistent store that maps getCache, putCache and delCache onto ORMLite DAO calls against the
 * cache table opened by CacheDBHelper. One instance is kept per process, built with the
 * application context. putAll runs its batch inside a single database transaction.
 */
package com.elnora.cache.impl;

import android.content.Context;
import android.util.Log;

import com.elnora.cache.R;
import com.elnora.cache.domain.Cache;
import com.elnora.cache.utils.CacheDBHelper;
import com.elnora.cache.utils.CacheUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 数据存放在外存上
 * 
 */
public class DBCacheImpl extends BaseCacheImpl {
	private static DBCacheImpl _instance;

	public static DBCacheImpl getInstance(Context context) {
		// The first call fixes the context; later calls return the same instance whatever context
		// they pass.
		if (_instance == null) {
			_instance = new DBCacheImpl(context.getApplicationContext());
		}
		return _instance;
	}

	protected DBCacheImpl(Context context) {
		super(context);
	}

	@Override
	protected Cache getCache(String key) {
		// CacheDBHelper turns the ORMLite object cache off, so each lookup builds a fresh Cache
		// from the row; an absent key gives null.
		return getCacheDao().queryForId(key);
	}

	@Override
	protected void putCache(Cache cache) {
		// Inserts a new row, or overwrites the row with the same key.
		getCacheDao().createOrUpdate(cache);
	}

	@Override
	protected void delCache(String key) {
		getCacheDao().deleteById(key);
	}

	private RuntimeExceptionDao<Cache, String> getCacheDao() {
		return getDao(Cache.class, String.class);
	}

	protected <T, ID> RuntimeExceptionDao<T, ID> getDao(Class<T> classT,
			Class<ID> classID) {
		return getDbHelper().getRuntimeExceptionDao(classT);
	}

	protected CacheDBHelper getDbHelper() {
		return CacheDBHelper.getInstance(getContext());
	}

	public boolean putAll(final Map<String, Serializable> values) {
		boolean ret = false;
		try {
			// Each put inside the callable catches its own exceptions, so one failing entry
			// doesn't abort the transaction. Only a SQLException from the transaction itself is
			// logged here, and it leaves the result false.
			ret = TransactionManager.callInTransaction(
					getDbHelper().getConnectionSource(),
					new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							CacheUtils.putAll(DBCacheImpl.this, values);
							return true;
						}
					});
		} catch (SQLException e) {
			Log.e(TAG,
					getContext().getString(
							R.string.log_message_cache_exception,
							"保存数据到DBCache缓存"), e);
			e.printStackTrace();
		}
		return ret;
	}
}
