package com.ez08.support;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserSession;

/**
 * Positive button of the login dialog (type 0) or the register dialog (type 1). It reads the
 * phone and password and sends a login request whose result goes to resultHandler, or a
 * registration whose reply goes to LoginDialogs.responseListener.
 */
final class LoginClickListener implements DialogInterface.OnClickListener {
	private final int type;
	private final EditText phoneField;
	private final EditText passwordField;
	private final Handler resultHandler;
	
	LoginClickListener(int type, EditText phoneField, EditText passwordField,
			Handler resultHandler) {
		super();
		this.type = type;
		this.phoneField = phoneField;
		this.passwordField = passwordField;
		this.resultHandler = resultHandler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 取得输入框中的用户名和密码
		String num = phoneField.getText().toString();
		String pwd = passwordField.getText().toString();

		// The phone is saved even when the validation below fails.
		LoginDialogs.savedPhone = num;

		// If either field is empty, a toast is shown and the dialog reopens instead of a request
		// being sent.
		if ((num == null) || (num.equalsIgnoreCase("")) || (pwd == null) || (pwd.equalsIgnoreCase(""))) {
			EzApp.showToast("未输入手机号码或密码，无法登录，请检查后重试！");
			LoginDialogs.showLoginDialog(type, resultHandler);
		} else if (type == 1) {
			// 发送注册请求，验证短信由 LoginResponseHandler 处理
			RequestDispatcher.send(UserSession.buildRegisterIntent(num, pwd),
					LoginDialogs.responseListener, 7004, 2, true, true);
		} else {
			// 发送登录请求
			RequestDispatcher.send(UserSession.buildLoginIntent(num, pwd), resultHandler,
					7003, 2,
					true, true);
		}
	}
}
