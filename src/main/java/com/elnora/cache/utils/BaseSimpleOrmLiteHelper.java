/*
 * Open helper that takes its schema from getDbClassList. onCreate creates each listed table if it
 * is missing. onUpgrade drops every listed table and then recreates them, which discards stored
 * rows on any version change. A failure on one table is printed and the loop moves on to the next.
 */
package com.elnora.cache.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

public abstract class BaseSimpleOrmLiteHelper extends BaseHelper {

	public BaseSimpleOrmLiteHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	private void createTables(ConnectionSource connectionSource) {
		ArrayList<Class<? extends BaseModel>> list = getDbClassList();
		for (Class<? extends BaseModel> cls : list) {
			try {
				TableUtils.createTableIfNotExists(connectionSource, cls);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private void dropTables(ConnectionSource connectionSource) {
		ArrayList<Class<? extends BaseModel>> list = getDbClassList();
		for (Class<? extends BaseModel> cls : list) {
			try {
				// The third argument, true, makes ORMLite ignore errors such as the table not
				// existing.
				TableUtils.dropTable(connectionSource, cls, true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		super.onCreate(database, connectionSource);
		createTables(connectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		super.onUpgrade(database, connectionSource, oldVersion, newVersion);
		// Dropping first makes the tables take the new schema; createTableIfNotExists alone would
		// leave the old tables in place.
		dropTables(connectionSource);
		createTables(connectionSource);
	}

	protected abstract ArrayList<Class<? extends BaseModel>> getDbClassList();

}
