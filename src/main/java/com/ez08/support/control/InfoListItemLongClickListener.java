/*
 * Handles a long press on a recent-conversation row by showing a confirm dialog. OK hands the
 * row's cid to InfoDeleteConfirmListener, and Cancel goes to InfoDeleteCancelListener.
 */
package com.ez08.support.control;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.ez08.support.EzApp;

final class InfoListItemLongClickListener implements AdapterView.OnItemLongClickListener {

	// /最近会话的一个item长按类
	final InfoList list;

	InfoListItemLongClickListener(InfoList list) {
		this.list = list;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View arg1,
			int position, long id) {
		// The cursor must sit on the pressed row before cid is read.
		list.cursor.moveToPosition(position);
		// The conversation's cid read now becomes the key the confirm listener deletes by.
		String cid = list.cursor.getString(list.cursor.getColumnIndex("cid"));
		/* 显示一个确认对话框 */
		AlertDialog.Builder builder = new AlertDialog.Builder(EzApp.currentActivity);
		builder.setTitle("要删除这个会话吗？");
		builder.setPositiveButton("确定", new InfoDeleteConfirmListener(this, cid));
		builder.setNegativeButton("取消",new InfoDeleteCancelListener(this));
		
		AlertDialog alert = builder.create();
		alert.show();
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}

}
