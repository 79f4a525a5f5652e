/*
 * Adapts a cursor to a list whose rows are inflated from a layout file read through EzResources,
 * defaulting to ez_listview_default_item_layout.xml. The map extra is parsed once into column
 * mappings; each mapping resolves its column index against the constructor's cursor, and any _id
 * entry is dropped. bindView reads each mapped column according to its declared type and sets it
 * on the named child view through Tools.setProperty. newView inflates a fresh view from the cached
 * layout bytes.
 */
package com.ez08.support.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.ez08.support.view.Tools;

import java.util.Vector;

public final class ListCursorAdapter extends CursorAdapter {
	private static String logTag = "EzCursorAdapter";
	/**
	 * The layout bytes are read once in the constructor and reused for every row.
	 */
	byte[] layoutBytes;
	public String listTag;
	private Vector columnMappings;
	private Cursor cursor;

	public ListCursorAdapter(Context context, Cursor cursor, Intent intent) {
		super(context, cursor);
		this.cursor = cursor;
		String itemLayout = intent.getStringExtra("item_layout");
		if (itemLayout == null) {
			itemLayout = "ez_listview_default_item_layout.xml";
		}
		this.layoutBytes = EzResources.readFileBytes(itemLayout);
		this.listTag = intent.getStringExtra("tag_of_list");
		if (this.listTag == null) {
			this.listTag = "ez_list";
		}
		String[] map = intent.getStringArrayExtra("map");
		// map也可以是以分号分隔的字符串
		if (map == null && intent.getStringExtra("map") != null) {
			map = intent.getStringExtra("map").split(";");
		}
		this.columnMappings = new Vector();
		for (int i = 0; i < map.length; i++) {
			String[] column = map[i].split(":");
			ColumnMapping mapping = new ColumnMapping(this, column);
			// Indexes are resolved against this cursor only, so any later cursor must keep the
			// same column positions.
			mapping.columnIndex = cursor.getColumnIndex(mapping.column);
			if (!"_id".equalsIgnoreCase(mapping.column)) {
				// 忽略_id列
				this.columnMappings.add(mapping);
			}
		}
	}

	@Override
	public final void bindView(View rowView, Context context, Cursor row) {
		// The first exception stops binding the remaining columns of that row and is only printed.
		try {
			// Type names are matched case-insensitively against the Integer, String, CharSequence,
			// byte[] and Long class names, plus "boolean" and "long". Booleans are read as a
			// nonzero getInt, and an unmatched type leaves its view untouched.
			for (int k = 0; k < columnMappings.size(); k++) {
				ColumnMapping column = (ColumnMapping) this.columnMappings
						.elementAt(k);
				if (Integer.class.getName().equalsIgnoreCase(column.valueType)) {
					int value = row.getInt(column.columnIndex);
					Tools.setProperty(rowView, column.viewId,
							column.methodName, Integer.class, value);
				} else if ("java.lang.String"
						.equalsIgnoreCase(column.valueType)
						|| CharSequence.class.getName().equalsIgnoreCase(
								column.valueType)) {
					String value = row.getString(column.columnIndex);
					Tools.setProperty(rowView, column.viewId,
							column.methodName, String.class, value);
				} else if ("boolean".equalsIgnoreCase(column.valueType)) {
					boolean value = row.getInt(column.columnIndex) != 0;
					Tools.setProperty(rowView, column.viewId,
							column.methodName, boolean.class, value);
				} else if (byte[].class.getName().equalsIgnoreCase(
						column.valueType)) {
					byte[] value = row.getBlob(column.columnIndex);
					Tools.setProperty(rowView, column.viewId,
							column.methodName, byte[].class, value);
				} else if (Long.class.getName()
						.equalsIgnoreCase(column.valueType)
						|| "long".equalsIgnoreCase(column.valueType)) {
					long value = row.getLong(column.columnIndex);
					Tools.setProperty(rowView, column.viewId,
							column.methodName, Long.class, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return EzResources.inflateView(this.layoutBytes);
	}
}
