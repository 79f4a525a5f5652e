/*
 * Positive-button listener for the conversation-delete dialog. It deletes the conversation for the
 * cid captured at long press, then reloads the list's cursor so the row disappears.
 */
package com.ez08.support.control;

import android.content.DialogInterface;

import com.ez08.support.cs.CsMessageHelper;

final class InfoDeleteConfirmListener implements DialogInterface.OnClickListener{
	final InfoListItemLongClickListener owner;
	private final String target;
	InfoDeleteConfirmListener(InfoListItemLongClickListener owner, String target) {
	
		this.owner = owner;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		CsMessageHelper.deleteConversation(target);
		owner.list.loadCursor();
	}

}
