/*
 * Opens the named database at schema version 1 and creates the ezfiles table used by CacheStore.
 * An upgrade drops that table and recreates it empty, discarding all cached entries.
 */
package com.ez08.support.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite数据库帮助类
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
	private String databaseName;
	public DatabaseHelper(Context context, String name) {
		super(context, name, null, 1);
	    this.databaseName = name;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// id is the rowid alias; expire holds seconds since epoch, or -1 for entries that never
		// expire.
		db.execSQL("CREATE TABLE ezfiles (id INTEGER PRIMARY KEY,name TEXT,expire INTEGER,content BLOB);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/**
		 * 打印
		 */
		Log.w("DatabaseHelper",
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + "ezfiles");
		onCreate(db);
	}
}
