/*
 * Reset button handler. It hides the keyboard and checks that a new password was typed. It then
 * registers for the auth SMS send result and sends a preregister request carrying the password.
 * The reply goes to the shared helper as request 7004.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;

final class PwdResetButtonListener implements View.OnClickListener {
	final EzPWDReseter pwdReseter;

	PwdResetButtonListener(EzPWDReseter pwdReseter) {
		this.pwdReseter = pwdReseter;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.resetButton) {
			// The keyboard is hidden before validation, so it also closes when the empty-password
			// toast shows.
			InputMethodManager mm = (InputMethodManager) (EzApp.instance
					.getSystemService(Context.INPUT_METHOD_SERVICE));
			mm.hideSoftInputFromWindow(this.pwdReseter.getWindowToken(), 0);
			String pwd = Tools.getEditText(this.pwdReseter, ViewIds.passwordEdit);
			if ((pwd == null) || pwd.equalsIgnoreCase("")) {
				EzApp.showToast("请输入新的密码");
				return;
			}
			// SmsSendResultReceiver unregisters it after one result of the auth SMS.
			EzApp.instance.registerReceiver(EzPWDReseter.resetReceiver, new IntentFilter("ez08.auth.msg.send"));
			Intent request = new Intent("ez08.auth.preregister");
			request.putExtra("pwd", pwd);
			request.putExtra("operate", "=");
			RequestDispatcher.send(request, EzPWDReseter.sharedHelper,
					7004, 2,
					true, true);
		}
	}
}
