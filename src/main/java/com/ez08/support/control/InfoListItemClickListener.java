/*
 * Calls EzApp.showCsService with the tapped conversation row's cid and name, read after moving the
 * list's shared cursor to that position.
 */
package com.ez08.support.control;

import android.view.View;
import android.widget.AdapterView;

import com.ez08.support.EzApp;

final class InfoListItemClickListener implements AdapterView.OnItemClickListener {

	// / 对象
	final InfoList list;

	InfoListItemClickListener(InfoList list) {
		this.list = list;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View arg1,
			int position, long id) {
		list.cursor.moveToPosition(position);
		String cid = list.cursor.getString(list.adapter.cidIndex);
		String name = list.cursor.getString(list.adapter.nameIndex);
		EzApp.showCsService(cid, name);

	}
}
