/*
 * Persisted cache entry that ORMLite maps to the "cache" table. Each entry is keyed by a string
 * and holds a serializable value, plus an optional creation time and lifetime. The lifetime is
 * added to the creation time to get an absolute deadline. getValueNotExpires hides the value once
 * that deadline has passed, or when the stored type differs from the one asked for.
 */
package com.elnora.cache.domain;

import com.elnora.cache.utils.BaseModel;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "cache")
public class Cache extends BaseModel {
	private static final long serialVersionUID = 1L;
	public static final String KEY = "key";
	private static final String VALUE = "value";
	private static final String EXPIRES = "expires";
	private static final String CREATE_TIME = "create_time";
	public static final String T_NAME = "cache";

	/**
	 * This is the id column, so the table holds at most one row per key.
	 */
	@DatabaseField(id = true, columnName = KEY)
	private String key;

	@DatabaseField(columnName = VALUE, dataType = DataType.SERIALIZABLE, canBeNull = false)
	private Serializable value;

	/**
	 * Lifetime in milliseconds, read as an offset from createTime; null means the entry has no
	 * expiry.
	 */
	@DatabaseField(columnName = EXPIRES, dataType = DataType.LONG_OBJ)
	private Long expires;

	@DatabaseField(columnName = CREATE_TIME, dataType = DataType.DATE_LONG)
	private Date createTime;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Serializable getValue() {
		return value;
	}

	public void setValue(Serializable value) {
		this.value = value;
	}

	/**
	 * 过期的毫秒时间
	 * 
	 * @return
	 */
	public Long getExpires() {
		return expires;
	}

	/**
	 * 过期的毫秒时间
	 * 
	 * @param expires
	 */
	public void setExpires(Long expires) {
		this.expires = expires;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Long getExpiresTime() {
		Long ret = null;
		// Returns null, meaning the entry never expires, unless both parts are set; for example,
		// createTime 1000 ms and expires 500 give a deadline of 1500.
		if (getExpires() != null && getCreateTime() != null)
			ret = getCreateTime().getTime() + getExpires();
		return ret;
	}

	@SuppressWarnings("unchecked")
	public <T> T getValueNotExpires(Class<T> obj) {
		Serializable ret = getValue();
		if (ret == null)
			return null;
		// The class must match exactly, so asking for a superclass of the stored type also yields
		// null.
		if (!ret.getClass().equals(obj))
			return null;
		Long expiresTime = getExpiresTime();
		if (expiresTime != null) {
			long current = System.currentTimeMillis();
			// The comparison is strictly greater: with a deadline of 1500 the value is still
			// returned at 1500 and is null from 1501.
			if (current > expiresTime)
				ret = null;
		}
		return (T) ret;
	}

}
