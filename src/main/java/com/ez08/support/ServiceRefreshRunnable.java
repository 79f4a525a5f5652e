/*
 * Reposts the service's refreshRunnable on service.handler after 10 s, so the loop keeps going.
 */
package com.ez08.support;

final class ServiceRefreshRunnable implements Runnable {
	final EzService service;
	
	ServiceRefreshRunnable(EzService service) {
		super();
		this.service = service;
	}

	@Override
	public final void run() {
		service.handler.postDelayed(service.refreshRunnable, 10 * 1000);
	}
}
