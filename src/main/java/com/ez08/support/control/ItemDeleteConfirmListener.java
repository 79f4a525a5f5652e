/*
 * Positive-button handler of the delete dialog. It deletes the row whose _id was captured at the
 * long press from the list's table, then reloads the list.
 */
package com.ez08.support.control;

import android.content.DialogInterface;

import com.ez08.support.EzApp;

final class ItemDeleteConfirmListener implements DialogInterface.OnClickListener {
	private final int rowId;
	final EzListViewItemLongClickListener owner;

	ItemDeleteConfirmListener(EzListViewItemLongClickListener owner, int id) {
		this.owner = owner;
		this.rowId = id;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		EzApp.database.delete(this.owner.listView.tableName, "_id=" + this.rowId, null);
		this.owner.listView.reload();
	}
}
