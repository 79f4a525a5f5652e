/*
 * Positive-button listener for the friend-delete dialog. It removes the friend locally, tells the
 * server, then redraws the list. It uses the _id and cid captured when the row was long-pressed.
 */
package com.ez08.support.control;

import android.content.DialogInterface;
import android.content.Intent;

import com.ez08.support.EzApp;

final class FriendDeleteConfirmListener implements DialogInterface.OnClickListener {

	/* 对象 */
	final FriendListItemLongClickListener owner;
	private final int friendId;
	private final String friendCid;

	FriendDeleteConfirmListener(
			FriendListItemLongClickListener owner, int friendId, String friendCid) {

		this.owner = owner;
		this.friendId = friendId;
		this.friendCid = friendCid;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// The local row is deleted first so the refresh below no longer finds it.
		EzApp.database.delete("friend_info", "_id="
				+ friendId, null);
		
		Intent intent = new Intent("ez08.cs.friendmanage");		
		intent.putExtra("operate", "delete");
		intent.putExtra("targetCid", friendCid);
		EzApp.sendRequest(intent);

		owner.list.refreshList();
	}

}
