/*
 * Deletes the chat's stored conversation by cid through the parent click listener's view. The
 * delete happens before the refresh, so the reloaded list shows the removal.
 */
package com.ez08.support.control;

import android.content.DialogInterface;

import com.ez08.support.cs.CsMessageHelper;

final class ConfirmDeleteListener implements
		DialogInterface.OnClickListener {
	final ChatClickListener parent;
	
	ConfirmDeleteListener(ChatClickListener parent){this.parent = parent;}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	   CsMessageHelper.deleteConversation(parent.csView.cid);
	   parent.csView.refreshMessages();
	}
}
