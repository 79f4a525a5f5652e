package com.ez08.support;

import android.content.DialogInterface;

final class ExitAppClickListener implements DialogInterface.OnClickListener {
	final EzActivity activity;
	
	ExitAppClickListener(EzActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Dialog 4 is removed from the activity's managed dialogs before the whole app exits
		// through EzApp.instance.
		activity.removeDialog(4);
		EzApp.instance.exitApp();
	}
}
