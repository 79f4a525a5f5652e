package com.ez08.support.control;

import android.content.DialogInterface;

/**
 * Negative button of the delete-all dialog; it only cancels the dialog.
 */
final class CancelClickListener2 implements
		DialogInterface.OnClickListener {
	final ChatClickListener parent;
	
	CancelClickListener2(ChatClickListener parent){this.parent = parent;}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
	}
}
