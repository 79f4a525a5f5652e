/*
 * Handler that passes each message's arg1 to Meter.updateAngle for its meter, whatever msg.what
 * is.
 */
package com.ez08.support.control;

import android.os.Handler;
import android.os.Message;

final class MeterHandler extends Handler {

	final Meter meter;

	MeterHandler(Meter meter) {

		this.meter = meter;
	}

	@Override
	public final void handleMessage(Message msg) {

		Meter.updateAngle(meter, msg.arg1);
	}
}
