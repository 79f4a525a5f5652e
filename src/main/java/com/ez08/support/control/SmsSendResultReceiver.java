/*
 * Receives the result of sending the auth SMS. A result code other than RESULT_OK posts the
 * finish-dialog intent and toasts that the SMS could not be sent. Broadcasts with another action
 * are ignored.
 */
package com.ez08.support.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ez08.support.EzApp;

final class SmsSendResultReceiver extends BroadcastReceiver {

	@Override
	public final synchronized void onReceive(Context context, Intent intent) {
		if (!"ez08.auth.msg.send".equalsIgnoreCase(intent.getAction()))
			return;
		try {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Log.d("lmn", "----发送短信成功---------------------------");
				break;
			default:
				EzApp.dispatchShowIntent(new Intent("ez08.show.dailog.finish"));
				EzApp.showToast("无法发送验证短信");
				break;
			}
		} catch (Exception localException) {
			localException.getStackTrace();
		}
		// Every broadcast with the matching action reaches this line, including one whose handling
		// threw, so the shared receiver unregisters after the first result.
		EzApp.instance
				.unregisterReceiver(EzPWDReseter.resetReceiver);
	}
}
