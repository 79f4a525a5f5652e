/*
 * Builds a Cursor from Intent extras, choosing in priority order between raw sql, a table query,
 * and a static MatrixCursor filled from the matrix extra. When no columns extra is given, the map
 * extra supplies column names, either as an array or as a semicolon-separated string, using the
 * part of each entry before its first colon. The _id column is always placed first in the
 * projection. Any failure is printed and yields null.
 */
package com.ez08.support.data;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.ez08.support.EzApp;

/**
 * 游标工厂
 * 
 */
public final class CursorFactory {
	/**
	 * 创建一个游标
	 */
	public static Cursor createCursor(Intent intent) {
		Cursor c = null;
		String sql = null;
		String table = null;
		String[] columns = null;

		if(intent == null){
			return null;
		}

		sql = intent.getStringExtra("sql");
		String[] matrix = intent.getStringArrayExtra("matrix");

		table = intent.getStringExtra("table");
		String[] map = intent.getStringArrayExtra("map");

		// map也可以是以分号分隔的字符串
		if (map == null) {
			String value = intent.getStringExtra("map");
			if (value != null) {
				map = value.split(";");
			}
		}

		String selection = null;
		String selectionArgs[] = null;
		String orderby = null;
		String groupby = null;
		String having = null;
		String itemIntent = null;

		// The table-query extras, including itemIntent, are read only when a table is named.
		if (table != null) {
			columns = intent.getStringArrayExtra("columns");
			selection = intent.getStringExtra("selection");
			selectionArgs = intent.getStringArrayExtra("selectionArgs");
			having = intent.getStringExtra("having");
			groupby = intent.getStringExtra("groupby");
			orderby = intent.getStringExtra("orderby");
			itemIntent = intent.getStringExtra("itemIntent");
		}

		if (columns != null) {
			String[] projection = new String[columns.length + 1];
			projection[0] = BaseColumns._ID;
			for (int i = 0; i < columns.length; i++) {
				projection[i + 1] = columns[i];
			}
			columns = projection;

		} else if (map != null) {
			// With itemIntent set, an extra trailing column holds its text after the first six
			// characters. If itemIntent has six characters or fewer, that slot stays null.
			if (itemIntent == null) {
				columns = new String[map.length + 1];
			}else{
				columns = new String[map.length + 2];
			}
			columns[0] = BaseColumns._ID;

			for (int i = 0; i < map.length; i++) {
				columns[i + 1] = map[i].split(":")[0];
			}
			if (itemIntent != null && itemIntent.length() > 6) {
				columns[columns.length - 1] = itemIntent.substring(6);
			}
		}

		try {
			if (sql != null) {
				/**
				 * 通用
				 */
				c = EzApp.database.rawQuery(sql, null);

			} 
			else if (table != null) {
				try {
					c = EzApp.database.query(table, columns, selection, selectionArgs, groupby, having, orderby);
				} catch (Exception e) {
					e.printStackTrace();
					return c;
				}
			} 
			else if (columns != null) {
				if (matrix != null) {
					/**
					 * 静态
					 */
					MatrixCursor cursor = new MatrixCursor(columns);
					c = cursor;

					int t = 0;
					int cc = columns.length - 1;
					// The matrix is row-major and has no _id values. For example, with 3 data
					// columns and 7 values, r is 2 and the seventh value is ignored; each row's
					// _id is its index k.
					int r = matrix.length / cc;
					for (int k = 0; k < r; k++) {
						MatrixCursor.RowBuilder rb = cursor.newRow();
						rb.add(Integer.valueOf(k));
						for (int j = 0; j < cc; j++) {
							rb.add(matrix[t++]);
						}
					}
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("EzCursorFactory", "没有数据库信息！");
			c = null;
		}
		return c;
	}

}
