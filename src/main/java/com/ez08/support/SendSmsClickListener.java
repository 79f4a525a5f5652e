/*
 * Dialog button that sends a verification SMS and listens for the broadcast that reports its sent
 * result.
 */
package com.ez08.support;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

final class SendSmsClickListener implements DialogInterface.OnClickListener {
	private final String smsTo;
	private final String smsBody;

	SendSmsClickListener(String smsTo, String smsBody) {
		super();
		this.smsTo = smsTo;
		this.smsBody = smsBody;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("ez08.auth.msg.send");
		intentFilter.setPriority(Integer.MAX_VALUE);
		// LoginDialogs.resultReceiver is registered at the highest priority before the SMS goes
		// out, so it is in place when the "ez08.auth.msg.send" broadcast arrives.
		EzApp.instance.registerReceiver(LoginDialogs.resultReceiver, intentFilter);

		Intent resultIntent = new Intent("ez08.auth.msg.send");

		// This PendingIntent, built around that same action, is handed to EzApp.sendSms to carry
		// the send result back.
		PendingIntent resultAction = PendingIntent.getBroadcast(EzApp.instance,
				0, resultIntent, 0);
		EzApp.sendSms(smsTo, smsBody, resultAction);

		EzApp.showToast("验证短信已发送，验证成功后将自动登录");
	}
}
