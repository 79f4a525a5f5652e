package com.ez08.support.control;

import android.content.DialogInterface;

import com.ez08.support.EzApp;

final class InfoDeleteConfirmListener implements DialogInterface.OnClickListener{
	final InfoListItemLongClickListener owner;
	private final String target;
	InfoDeleteConfirmListener(InfoListItemLongClickListener owner, String target) {
	
		this.owner = owner;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// target is a LIKE argument, so any % or _ inside it match as wildcards.
		EzApp.database.delete("cs_table", "target LIKE ?", new String[]{target});
		// The cursor is reloaded after the delete so the list reflects it.
		owner.list.loadCursor();
	}

}
