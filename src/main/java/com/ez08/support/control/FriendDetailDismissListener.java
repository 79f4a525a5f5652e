/*
 * Dialog button listener tied to a FriendDetail whose onClick takes no action of its own.
 */
package com.ez08.support.control;

import android.content.DialogInterface;

final class FriendDetailDismissListener implements DialogInterface.OnClickListener {

	/* 对象 */
	final FriendDetail detail;

	FriendDetailDismissListener(FriendDetail detail) {

		this.detail = detail;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
