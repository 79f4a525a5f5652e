/*
 * Negative-button listener for the friend-delete confirmation dialog; it cancels the dialog and
 * leaves the friend row untouched.
 */
package com.ez08.support.control;

import android.content.DialogInterface;

final class FriendDeleteCancelListener implements DialogInterface.OnClickListener {

	/* 对象 */
	final FriendListItemLongClickListener owner;

	FriendDeleteCancelListener(
			FriendListItemLongClickListener owner) {

		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		dialog.cancel();
	}
}
