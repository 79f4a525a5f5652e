/*
 * Item listener for a FriendDetail choice dialog. The clicked position indexes the same labels
 * array, and that label goes to FriendDetail.performAction.
 */
package com.ez08.support.control;

import android.content.DialogInterface;

final class FriendDetailChoiceListener implements DialogInterface.OnClickListener {

	/* 对象 */
	final FriendDetail detail;
	private final String[] items;

	FriendDetailChoiceListener(FriendDetail detail, String[] items) {

		this.detail = detail;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		FriendDetail.performAction(detail, items[which]);
	}
}
