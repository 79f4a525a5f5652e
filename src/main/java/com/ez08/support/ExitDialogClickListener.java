/*
 * Dialog button listener that removes the activity's managed dialog with id 3 and then finishes
 * the activity.
 */
package com.ez08.support;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
	final EzActivity activity;
	
	ExitDialogClickListener(EzActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(3);
		activity.finish();
	}
}
