package com.ez08.support;

import android.content.DialogInterface;

/**
 * Cancels the dialog on click. The stored activity is not consulted.
 */
final class PromptCloseListener implements DialogInterface.OnClickListener {
	final EzActivity activity;
	
	PromptCloseListener(EzActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
