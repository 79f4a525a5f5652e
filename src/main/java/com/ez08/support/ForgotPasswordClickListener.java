package com.ez08.support;

import android.content.DialogInterface;

/**
 * Reopens the auth password dialog every time its button is pressed.
 */
final class ForgotPasswordClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		 LoginDialogs.showAuthPasswordDialog();
	}
}
