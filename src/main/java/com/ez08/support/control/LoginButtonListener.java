/*
 * Login button handler. It reads phone and password from the login view and refuses empty input
 * with a toast. It then records the phone as the session status text and sends a login request,
 * whose reply reaches the loginer's handler as message 7003.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.view.View;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;

final class LoginButtonListener implements View.OnClickListener {
	final EzLoginer loginer;

	LoginButtonListener(EzLoginer loginer) {
		this.loginer = loginer;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.loginButton) {
			String phone = Tools.getEditText(loginer, ViewIds.phoneEdit);
			String pwd = Tools.getEditText(loginer, ViewIds.passwordEdit);
			if ((phone == null) || phone.equalsIgnoreCase("") || (pwd == null)
					|| pwd.equalsIgnoreCase("")) {
				EzApp.showToast("请输入电话号码和密码");
				return;
			}
			UserSession.statusText = phone;
			Intent request = UserSession.buildLoginIntent(phone, pwd);
			RequestDispatcher.send(request, loginer.handler, 7003,
					2, true, true);
		}
	}
}
