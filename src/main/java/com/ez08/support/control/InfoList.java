package com.ez08.support.control;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ez08.support.EzApp;
import com.ez08.support.data2.UserSession;

/**
 * Recent conversations: one row per chat partner with its last message (cs_table) and the
 * partner's name and avatar (friend_info). Tap opens the chat, long press deletes it.
 */
public class InfoList extends ListView {
	Cursor cursor;
	InfoListAdapter adapter;

	public InfoList(Context context) {
		super(context);
	}

	public InfoList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final void loadCursor() {
		if (cursor != null)
			cursor.close();
		String cid = UserSession.getCid();
		cursor = EzApp.database.rawQuery("SELECT c._id, f.name, c.msg, c.type, c.personCid AS cid, c.localTime,"
				+ " f.imageid, c.target FROM cs_table c LEFT JOIN friend_info f"
				+ " ON f.cid = c.personCid AND f.loginCid = c.loginCid"
				+ " WHERE c._id IN (SELECT MAX(_id) FROM cs_table WHERE loginCid LIKE ? GROUP BY personCid)"
				+ " ORDER BY c.localTime DESC", new String[]{String.valueOf(cid)});
		adapter = new InfoListAdapter(this, EzApp.appContext, cursor);
		setAdapter(adapter);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isInEditMode())
			return;
		setOnItemClickListener(new InfoListItemClickListener(this));
		setOnItemLongClickListener(new InfoListItemLongClickListener(this));
		loadCursor();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (cursor != null)
			cursor.close();
		cursor = null;
	}
}
