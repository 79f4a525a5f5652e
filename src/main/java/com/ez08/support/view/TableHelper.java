/*
 * Wraps the application's shared database for one table keyed by one column.
 */
package com.ez08.support.view;

import android.content.ContentValues;
import android.database.Cursor;

import com.ez08.support.EzApp;

public final class TableHelper {
	EzApp app;
	protected String keyColumn;
	protected String tableName;

	public TableHelper(String tableName, String keyColumn) {
		super();
		this.tableName = tableName;
		this.keyColumn = keyColumn;
		this.app = EzApp.instance;
	}

	/**
	 * A null value returns every row of the table; the caller owns the returned cursor and must
	 * close it.
	 */
	public static Cursor queryByColumn(String table, String column, String value) {
		Cursor cursor;
		if(value != null) {
			cursor = EzApp.database.query(table, null, column + "=?", new String[] { value }, null, null, null);
		}
		else {
			cursor = EzApp.database.query(table, null, null, null, null, null, null);
		}

		return cursor;
	}

	// Updates the row whose key matches, or inserts a new one when none exists.
	public final int upsert(ContentValues values, String key) {
		String[] keyArgs = new String[] { String.valueOf(key) };
		Cursor cursor = EzApp.database.query(this.tableName, null, this.keyColumn + "=?", keyArgs, null, null, null);
		// With no matching row, the result is the new row id from insert, or -1 when values is
		// null. With a matching row, it is the updated-row count, or 0 when values is null or key
		// is empty. A null key is looked up as the text "null".
		int result = cursor == null || !cursor.moveToFirst() ? ((int)(values == null ? -1 : EzApp.database.insert(this.tableName, this.keyColumn, values))) : (key == null || key.equalsIgnoreCase("")) ? 0 : (values == null ? 0 : EzApp.database.update(this.tableName, values, this.keyColumn + "=?", keyArgs));
		if(cursor != null) {
			cursor.close();
		}

		return result;
	}
}
