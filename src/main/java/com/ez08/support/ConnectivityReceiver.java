/*
 * Broadcast receiver that EzService registers for connectivity changes. onReceive reads the
 * intent's action and does nothing else.
 */
package com.ez08.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver {
	final EzService service;

	ConnectivityReceiver(EzService service) {
		super();
		this.service = service;
	}

	@Override
	public final synchronized void onReceive(Context context, Intent intent) {
		intent.getAction();
	}
}
