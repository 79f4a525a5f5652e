/*
 * Dialog button listener tied to a FriendDetail whose onClick body is empty, so a click triggers
 * nothing here.
 */
package com.ez08.support.control;

import android.content.DialogInterface;

final class FriendDetailIgnoreListener implements DialogInterface.OnClickListener {

	/* 对象 */
	final FriendDetail detail;

	FriendDetailIgnoreListener(FriendDetail detail) {

		this.detail = detail;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
