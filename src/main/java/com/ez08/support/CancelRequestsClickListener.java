package com.ez08.support;

import android.content.DialogInterface;

import com.ez08.support.data2.RequestDispatcher;

final class CancelRequestsClickListener implements DialogInterface.OnClickListener {
	final EzActivity activity;
	
	CancelRequestsClickListener(EzActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Fails all pending requests first, then clears requestView, then closes the dialog.
		RequestDispatcher.failAllPending();
		activity.requestView = null;
		dialog.cancel();
	}
}
