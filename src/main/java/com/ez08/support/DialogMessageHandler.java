/*
 * Handler that takes an AlertDialog.Builder from the message, clears msg.obj, and then creates and
 * shows the dialog. A payload of any other type fails the cast.
 */
package com.ez08.support;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class DialogMessageHandler extends Handler {
	final EzActivity activity;

	DialogMessageHandler(EzActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		AlertDialog.Builder builder = (AlertDialog.Builder) msg.obj;
		msg.obj = null;

		builder.create().show();
	}
}
