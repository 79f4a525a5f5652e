/*
 * Positive button of the password dialog. It reads the new password and sends an
 * "ez08.auth.preregister" request with operate "=", and the reply goes to
 * LoginDialogs.responseListener.
 */
package com.ez08.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.ez08.support.data2.RequestDispatcher;

final class PasswordClickListener implements DialogInterface.OnClickListener {
	private final EditText passwordField;
	
	PasswordClickListener(EditText passwordField) {
		super();
		this.passwordField = passwordField;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String password = passwordField.getText().toString();

		// Empty input shows a toast and reopens the password dialog instead of sending a request.
		if ((password == null) || (password.equalsIgnoreCase(""))) {
			EzApp.showToast("尚未输入密码，请输入新的密码后重试！");
			LoginDialogs.showAuthPasswordDialog();
		} else {
			Intent i = new Intent("ez08.auth.preregister");
			i.putExtra("pwd", password);
			i.putExtra("operate", "=");

			RequestDispatcher.send(i, LoginDialogs.responseListener,
					7004, 2,
					true, true);

		}
	}
}
