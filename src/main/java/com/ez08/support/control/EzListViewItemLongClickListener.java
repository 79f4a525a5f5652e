/*
 * Long-pressing a row of a table-backed list opens a dialog asking whether to delete it. The
 * dialog's buttons are wired to the confirm and cancel listeners. For a list without a table name,
 * or for a long press that ends a drag, the event is only consumed.
 */
package com.ez08.support.control;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.ez08.support.EzApp;

final class EzListViewItemLongClickListener implements
		AdapterView.OnItemLongClickListener {
	final EzListView listView;

	EzListViewItemLongClickListener(EzListView lv) {
		this.listView = lv;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		if (listView.tableName == null) {
			return true;
		}

		if (listView.dragged) {
			listView.dragged = false;
			return true;
		}

		// The row's _id, as the list's adapter gives it (past the header row).
		int itemId = (int) id;

		AlertDialog.Builder builder = new AlertDialog.Builder(
				EzApp.currentActivity);
		builder.setTitle("要删除这条数据吗？");
		// The row id is captured here, and the delete runs only if the positive button is pressed.
		builder.setPositiveButton("删除", new ItemDeleteConfirmListener(
				this, itemId));
		builder.setNegativeButton("取消", new DeleteCancelListener(this));
		builder.create().show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
