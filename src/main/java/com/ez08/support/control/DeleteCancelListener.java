/*
 * Negative-button handler for the row-delete confirmation dialog. Clicking it just cancels the
 * dialog and changes no data.
 */
package com.ez08.support.control;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
	final EzListViewItemLongClickListener owner;

	DeleteCancelListener(EzListViewItemLongClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
