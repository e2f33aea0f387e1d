/*
 * ORMLite open-helper base that only logs the create and upgrade callbacks under the DBHelper tag.
 * Subclasses add the schema work and call these methods to get the log line.
 */
package com.elnora.cache.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

public abstract class BaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = "DBHelper";

	public BaseHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	protected void debug(String message) {
		Log.d(TAG, message);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		debug("onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		debug("onUpgrade");
	}

}
