package com.ez08.support.control;

import android.content.DialogInterface;

/**
 * Negative button of the delete-all dialog; it only cancels the dialog.
 */
final class DeleteAllCancelListener implements
		DialogInterface.OnClickListener {
	final ChatClickListener parent;
	
	DeleteAllCancelListener(ChatClickListener parent){this.parent = parent;}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
	}
}
