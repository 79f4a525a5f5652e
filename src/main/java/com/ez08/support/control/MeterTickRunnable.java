/*
 * Runnable that calls Meter.updateNeedle only when at least meter.alive milliseconds have passed
 * since meter.lastUpdateTime.
 */
package com.ez08.support.control;

final class MeterTickRunnable implements Runnable {

	final Meter meter;

	MeterTickRunnable(Meter meter) {

		this.meter = meter;
	}

	@Override
	public final void run() {

		if (System.currentTimeMillis() - meter.lastUpdateTime >= meter.alive) {

			Meter.updateNeedle(meter);
		}
	}
}
