/*
 * Delivers login replies, sent by LoginClickListener with code 8001, to EStarLogin.onLoginResult;
 * messages lacking an intent or carrying other codes are ignored.
 */
package com.ez08.estar.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class LoginHandler extends Handler {
	
	final EStarLogin login;
	
	LoginHandler(EStarLogin login){
		
		this.login = login;
	}
	
	public final void handleMessage(Message msg) {
		Intent intent = com.ez08.support.data2.Request.extractIntent(msg);
		
		if (intent != null) {

			if (intent != null) {

				boolean result = intent.getBooleanExtra("result", false);
			}

			switch (msg.what) {
				
				case 8001://登陆
					
					EStarLogin.onLoginResult(login, intent);
					break;
					
			}
		}
	}

}
