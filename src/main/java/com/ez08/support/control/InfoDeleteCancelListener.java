/*
 * Negative-button listener for the conversation-delete dialog; it cancels the dialog and deletes
 * nothing.
 */
package com.ez08.support.control;

import android.content.DialogInterface;

final class InfoDeleteCancelListener implements DialogInterface.OnClickListener{
	final InfoListItemLongClickListener owner;
	InfoDeleteCancelListener(InfoListItemLongClickListener owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		
	}

}
