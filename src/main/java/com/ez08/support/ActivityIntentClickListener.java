/*
 * Dialog button listener that passes its stored intent and view to the activity's handleAction and
 * then cancels the dialog.
 */
package com.ez08.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

final class ActivityIntentClickListener implements DialogInterface.OnClickListener {
	final EzActivity activity;

	private final Intent intent;
	private final View view;
	
	ActivityIntentClickListener(EzActivity activity, Intent intent, View v) {
		super();
		this.activity = activity;
		this.intent = intent;
		this.view = v;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.handleAction(intent, view);
		// The dialog is cancelled only after handleAction returns.
		dialog.cancel();
	}
}
