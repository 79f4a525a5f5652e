/*
 * Turns a tap on a list row into an intent and hands it to the current activity. The intent comes
 * from the list's configured action. When that action starts with TABLE, the action is instead
 * read from a column of the cursor's current row. Named cursor columns are then copied into the
 * intent as typed extras. Nothing happens if there is no action, no current activity or no
 * loadable intent, or if the tap ends a drag.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.ez08.support.EzApp;
import com.ez08.support.data.EzResources;

final class EzListViewItemClickListener implements
		AdapterView.OnItemClickListener {
	final EzListView listView;

	EzListViewItemClickListener(EzListView lv) {
		this.listView = lv;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if ((listView.itemIntentAction == null)
				|| (EzApp.currentActivity == null)) {
			return;
		}
		// A click that ends a drag of more than 20 px is swallowed; the next touch-down clears the flag.
		if (listView.dragged) {
			listView.dragged = false;
			return;
		}
		Cursor cursor = null;
		if (listView.adapter != null) {
			cursor = listView.adapter.getCursor();
		}
		Intent intent = null;
		// substring(6) drops "TABLE" and one separator character, so the rest names the cursor
		// column holding the action. Without a cursor, the whole string is loaded as the action.
		if (listView.itemIntentAction.startsWith("TABLE") && (cursor != null)) {
			String intentAction = cursor.getString(cursor
					.getColumnIndex(listView.itemIntentAction.substring(6)));
			intent = EzResources.loadIntent(intentAction);
		} else {
			intent = EzResources.loadIntent(listView.itemIntentAction);
		}
		if (intent == null) {
			return;
		}

		// With no parameters the AdapterView is passed as the source. The path below passes the
		// clicked row view instead.
		if ((listView.itemIntentParams == null)
				|| (listView.itemIntentParams.length <= 0)) {
			EzApp.currentActivity.handleAction(intent, parent);
			return;
		}
		// The list's adapter moves the cursor to the clicked row, past the header row.
		if ((cursor != null) && parent.getItemAtPosition(position) != null) {
			// each parameter is "column" or "column:type"
			for (int i = 0; i < listView.itemIntentParams.length; i++) {
				// With no type part the value is read as a String. A type name that matches none
				// of the branches below adds no extra for that column.
				String[] ps = listView.itemIntentParams[i].split(":");
				int index = cursor.getColumnIndex(ps[0]);
				String dt = "java.lang.String";
				if (ps.length > 1) {
					dt = ps[1];
				}
				if ("java.lang.Integer".equalsIgnoreCase(dt)) {
					int dv = cursor.getInt(index);
					intent.putExtra(ps[0], dv);
				} else if (("java.lang.String".equalsIgnoreCase(dt))
						|| CharSequence.class.getName().equalsIgnoreCase(dt)) {
					String sv = cursor.getString(index);
					intent.putExtra(ps[0], sv);
				} else if (("boolean".equalsIgnoreCase(dt))) {
					// Booleans are stored as integers, so any non-zero value is true.
					boolean bv = cursor.getInt(index) != 0;
					intent.putExtra(ps[0], bv);
				} else if (("[B".equalsIgnoreCase(dt))) {
					// "[B" is the JVM name for byte[], so blob columns go in as byte arrays.
					byte[] bv = cursor.getBlob(index);
					intent.putExtra(ps[0], bv);
				} else if (("java.lang.Long".equalsIgnoreCase(dt))) {
					long lv = cursor.getLong(index);
					intent.putExtra(ps[0], lv);
				}
			}
		}
		EzApp.currentActivity.handleAction(intent, view);
	}
}
