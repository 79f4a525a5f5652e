package com.ez08.support.control;

import android.content.DialogInterface;
import android.content.Intent;

import com.ez08.support.EzApp;

final class FriendDeleteConfirmListener implements DialogInterface.OnClickListener {

	/* 对象 */
	final FriendListItemLongClickListener owner;
	private final int friendId;

	FriendDeleteConfirmListener(
			FriendListItemLongClickListener owner, int friendId) {

		this.owner = owner;
		this.friendId = friendId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// friendId is an int, so concatenating it into the where clause gives a plain number.
		EzApp.database.delete("friend_info", "_id="
				+ friendId, null);
		
		Intent intent = new Intent("ez08.cs.friendmanage");		
		intent.putExtra("operate", "delete");
		// The cid is read from the cursor's position when the button is pressed, so the cursor
		// must still be on the long-pressed row.
		intent.putExtra("targetCid", owner.list.cursor.getString(owner.list.cursor.getColumnIndex("cid")));
		EzApp.sendRequest(intent);

		owner.list.refreshList();
	}

}
