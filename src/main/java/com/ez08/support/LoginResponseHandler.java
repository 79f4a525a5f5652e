/*
 * Handles server responses for the login flow. When request 7004 succeeds, it reads the target
 * number and message text and shows the SMS-verification dialog. When it fails, it dispatches a
 * dialog-finish intent and toasts the server's message.
 */
package com.ez08.support;

import android.content.Intent;

import com.ez08.support.data2.Request;
import com.ez08.support.data2.ResponseCallback;

final class LoginResponseHandler extends ResponseCallback {
	@Override
	public final void onResponse(int requestCode, Request data) {
		Intent notify = (data != null ? data.response : null);
		// Only request code 7004 is handled; everything else is ignored.
		switch (requestCode) {
		case 7004: {
			if (notify != null) {
				// A missing result extra defaults to true, so it is treated as success.
				boolean succ = notify.getBooleanExtra("result", true);
				if (succ) {
					// 即时通信验证
					final String smsTo = notify.getStringExtra("vmobile");
					final String smsBody = notify.getStringExtra("vcode");
					// If either the number or the code is missing, nothing is shown.
					if (smsTo == null || smsBody == null) {
						break;
					}
					LoginDialogs.showSmsVerifyDialog(smsBody, smsTo);
				}
				else
				{
					//验证发送失败
					EzApp.dispatchShowIntent(new Intent("ez08.show.dailog.finish"));
					EzApp.showToast(notify.getStringExtra("msg"));
				}
			}
		} break;
		default:
			break;
		}
	}

}
