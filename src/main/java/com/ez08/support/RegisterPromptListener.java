/*
 * Register-button listener for the login-required prompt; it opens the shared login dialog in
 * register mode.
 */
package com.ez08.support;

import android.content.DialogInterface;

final class RegisterPromptListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Type 1: the register dialog.
		LoginDialogs.showLoginDialog(1, null);
	}

}
