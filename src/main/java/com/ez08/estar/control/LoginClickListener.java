package com.ez08.estar.control;

import android.content.Intent;
import android.view.View;

import com.ez08.appname.app.R;
import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;

final class LoginClickListener implements View.OnClickListener {
	
	final EStarLogin login;
	
	LoginClickListener(EStarLogin login){
		this.login = login;
	 }		 
	
	public final void onClick(View v) {
		
		if (v.getId() == R.id.login_btn) {

			String acc = Tools.getEditText(login, R.id.et_acc);
			
			String pwd = Tools.getEditText(login, R.id.et_pass);

			// A missing or empty account or password stops here with a toast, and nothing is sent.
			if ((acc == null || acc.equalsIgnoreCase(""))
					|| (pwd == null || pwd.equalsIgnoreCase(""))) {
				EzApp.showToast("请输入用户名称和密码");

			} else {

				// The request is sent only when the link state is 2; otherwise a prompt is shown.
				if (NetworkState.state == 2) {

					// The name is saved before any reply, even if the login later fails.
					EzApp.settings.putString("estar_user_name", acc);

					Intent send = new Intent("ez08.estar.auth.q");

					send.putExtra("acc", acc);
					send.putExtra("pass", pwd);

					// The reply comes to the login page's handler as 8001, which LoginHandler
					// handles.
					RequestDispatcher.send(send, login.handler, 8001, 0, true, false);

					login.showProgress();
				} else {
					EzApp.showPrompt("未连接到系统网络。");
				}
			}
		}
		
	}

}
