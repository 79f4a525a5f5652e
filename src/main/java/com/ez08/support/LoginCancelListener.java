/*
 * Cancel-button listener for the login-required prompt; clicking does nothing.
 */
package com.ez08.support;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}
}
