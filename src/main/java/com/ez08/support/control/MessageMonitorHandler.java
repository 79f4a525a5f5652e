/*
 * Handler that refreshes the monitor's badge when it receives message 101 and ignores every other
 * message code.
 */
package com.ez08.support.control;

import android.os.Handler;
import android.os.Message;

final class MessageMonitorHandler extends Handler {

	/* 对象 */
	final MessageMonitor monitor;

	MessageMonitorHandler(MessageMonitor monitor) {

		this.monitor = monitor;
	}

	@Override
	public final void handleMessage(Message msg) {

		if (msg.what == 101) {

			monitor.refreshBadge();
		}
	}
}
