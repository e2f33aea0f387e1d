/*
 * Shared ICache logic that builds Cache entries and leaves storage to three abstract hooks,
 * getCache, putCache and delCache, which each store implements. Every public call catches
 * Exception, so callers see null or false instead of a throw.
 */
package com.elnora.cache.impl;

import android.content.Context;
import android.util.Log;

import com.elnora.cache.ICache;
import com.elnora.cache.R;
import com.elnora.cache.domain.Cache;
import com.elnora.cache.utils.CacheUtils;
import com.elnora.cache.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public abstract class BaseCacheImpl implements ICache {
	protected static final String TAG = "Cache";
	private Context context;

	protected BaseCacheImpl(Context context) {
		super();
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@SuppressWarnings("unchecked")
	public <T extends Serializable> T get(String key, Class<T> obj) {
		T res = null;
		try {
			// Any exception from the store or from getValueNotExpires is logged and ends with
			// null, the same result as a miss or an expired entry.
			Cache cache = getCache(key);
			if (cache != null)
				res = cache.getValueNotExpires(obj);
		} catch (Exception e) {
			Log.e(TAG,
					context.getString(R.string.log_message_cache_exception,
							"从缓存读取数据"), e);
			e.printStackTrace();
		}
		return res;
	}

	public void put(String key, Serializable obj) {
		// With no createTime, getExpiresTime is null, so the entry never expires.
		put(key, obj, null, null);
	}

	public void put(String key, Serializable obj, Date createTime,
			Long expires) {
		try {
			// A key that StringUtils.hasText rejects, or a null value, is dropped silently:
			// nothing is written and nothing is reported.
			if (StringUtils.hasText(key) && obj != null) {
				Cache cache = new Cache();
				cache.setKey(key);
				cache.setValue(obj);
				cache.setCreateTime(createTime);
				cache.setExpires(expires);
				putCache(cache);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void del(String key) {
		try {
			delCache(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract Cache getCache(String key);

	protected abstract void putCache(Cache cache);

	protected abstract void delCache(String key);

	public boolean putAll(Map<String, Serializable> values) {
		boolean ret = false;
		try {
			// Each entry goes through put, so rejected entries are skipped while the method still
			// returns true.
			CacheUtils.putAll(this, values);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
