/*
 * Singleton helper for the cache.db SQLite file at version 1, whose table list holds only Cache.
 * The inherited onCreate creates the tables, but upgrades use a per-version step loop that keeps
 * existing rows. Every DAO it hands out has the ORMLite object cache turned off.
 */
package com.elnora.cache.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnora.cache.domain.Cache;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

public class CacheDBHelper extends BaseSimpleOrmLiteHelper {
	private static final String TAG = "CacheDBHelper";
	private static final int DB_VERSION = 1;
	private static final String DB_FILENAME = "cache.db";
	private static CacheDBHelper _instance;

	public static CacheDBHelper getInstance(Context context) {
		// The first caller's context is kept; contexts passed later are ignored.
		if (_instance == null)
			_instance = new CacheDBHelper(context);
		return _instance;
	}

	protected CacheDBHelper(Context context) {
		super(context, DB_FILENAME, null, DB_VERSION);
	}

	protected CacheDBHelper(Context context, int dbVersion) {
		super(context, DB_FILENAME, null, dbVersion);
	}

	protected int getDbVersion() {
		return DB_VERSION;
	}

	@Override
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz)
			throws SQLException {
		D dao = super.getDao(clazz);
		// With the object cache off, each query returns new objects rather than one shared
		// instance per id.
		dao.setObjectCache(false);
		return dao;
	}

	@Override
	protected ArrayList<Class<? extends BaseModel>> getDbClassList() {
		ArrayList<Class<? extends BaseModel>> list = new ArrayList<Class<? extends BaseModel>>();
		list.add(Cache.class); // 添加表
		return list;
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Runs each step in order; for example, going from 1 to 3 calls onUpgradeToVersion for 2
		// and then 3. super is not called, so no tables are dropped.
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			onUpgradeToVersion(database, version);
		}
	}

	protected void onUpgradeToVersion(SQLiteDatabase database, int version) {
		debug("数据库更新到版本" + version);
		// Versions without a case only log.
		switch (version) {
		case 1:// 初始化把表都创建
			debug("创建缓存表");
			createTableSafty(getConnectionSource(), Cache.class);
			break;
		}
	}

	protected void createTableSafty(ConnectionSource connectionSource,
			Class<?> cls) {
		try {
			// A SQLException is printed and swallowed, so the upgrade step carries on.
			TableUtils.createTableIfNotExists(connectionSource, cls);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public <D extends RuntimeExceptionDao<T, ?>, T> D getRuntimeExceptionDao(
			Class<T> clazz) {
		D runtimeExceptionDao = super.getRuntimeExceptionDao(clazz);
		runtimeExceptionDao.setObjectCache(false);
		return runtimeExceptionDao;
	}
}
