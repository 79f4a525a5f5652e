/*
 * Handles a long press on a friend row by asking for confirmation in a dialog. Delete hands the
 * row's identifiers to FriendDeleteConfirmListener, and Cancel goes to FriendDeleteCancelListener.
 */
package com.ez08.support.control;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.ez08.support.EzApp;

final class FriendListItemLongClickListener implements
		AdapterView.OnItemLongClickListener {

	/* 对象 */
	final FriendList list;

	FriendListItemLongClickListener(FriendList list) {

		this.list = list;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// The row's _id and cid are read now, and the confirm listener deletes by them.
		list.cursor.moveToPosition(position);
		int targetId = list.cursor
				.getInt(list.cursor.getColumnIndex("_id"));
		String targetCid = list.cursor.getString(list.cursor.getColumnIndex("cid"));

		/* 显示一个确认对话框 */
		AlertDialog.Builder builder = new AlertDialog.Builder(
				EzApp.currentActivity);
		builder.setTitle("要删除这个好友吗？");
		builder.setPositiveButton("删除",
				new FriendDeleteConfirmListener(this, targetId, targetCid));
		builder.setNegativeButton("取消",
				new FriendDeleteCancelListener(this));

		AlertDialog alert = builder.create();
		alert.show();

		// Returning true consumes the long press, so the platform does not also deliver an
		// ordinary item click.
		return true;
	}
}
