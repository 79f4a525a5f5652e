/*
 * Dialog button listener that only cancels the dialog. onClick never reads the stored activity.
 */
package com.ez08.support;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
	final EzActivity activity;
	
	CancelDialogClickListener(EzActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
