/*
 * Opens the detail screen for a tapped friend row by dispatching a show-layout intent that carries
 * the row's cid, name and mobile.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ez08.support.EzApp;

final class FriendListItemClickListener implements AdapterView.OnItemClickListener {

	/* 对象 */
	final FriendList list;

	FriendListItemClickListener(FriendList list) {

		this.list = list;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		Intent intent = new Intent("ez08.show.set.layout");
		intent.putExtra("title", "详细资料");
		String layout = list.intent.getStringExtra("detailLayout");
		// The list's detailLayout extra wins; when it is absent, EzApp.friendDetailFile is used.
		intent.putExtra("layout", layout == null ? EzApp.friendDetailFile
				: layout);

		// The shared cursor must be moved to the tapped position before the column reads below.
		list.cursor.moveToPosition(position);

		intent.putExtra("cid",
				list.cursor.getString(list.adapter.cidIndex));
		intent.putExtra("name",
				 list.cursor.getString(list.adapter.nameIndex));
		intent.putExtra("mobile",
				list.cursor.getString(list.adapter.mobileIndex));

		EzApp.dispatchToActivity(intent);
	}
}
