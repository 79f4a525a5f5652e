/*
 * Receives the "ez08.auth.msg.send" result of a verification SMS. RESULT_OK is only logged. Any
 * other code dispatches the "ez08.show.dailog.finish" show intent and shows a failure toast.
 */
package com.ez08.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class SmsSentReceiver extends BroadcastReceiver {

	@Override
	public final synchronized void onReceive(Context context, Intent intent) {
		// Broadcasts with other actions, such as the connectivity changes also in the filter, are
		// ignored.
		if ("ez08.auth.msg.send".equalsIgnoreCase(intent.getAction())) {
			try {
				int code = getResultCode();
				switch (code) {
				case Activity.RESULT_OK:
					Log.d("lmn", "----发送短信成功---------------------------");
					break;
				default:
				{
					EzApp.dispatchShowIntent(new Intent("ez08.show.dailog.finish"));
					EzApp.showToast("无法发送验证短信");
				}
					break;
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			// LoginDialogs.resultReceiver is unregistered after each matching broadcast, pairing
			// with its registration in SendSmsClickListener.
			EzApp.instance.unregisterReceiver(LoginDialogs.resultReceiver);
		}
	}
}
