/*
 * Handler tied to an EzService that overrides no message handling.
 */
package com.ez08.support;

import android.os.Handler;

final class ServiceHandler extends Handler {
	final EzService service;
	
	ServiceHandler(EzService service) {
		super();
		this.service = service;
	}
}
