/*
 * Login-button listener for the login-required prompt; it opens the login dialog (type 0) with no
 * result handler.
 */
package com.ez08.support;

import android.content.DialogInterface;

final class LoginPromptListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		LoginDialogs.showLoginDialog(0, null);
	}
}
