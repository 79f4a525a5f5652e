package com.ez08.support.data2;

import android.os.Bundle;

import com.ez08.support.EzApp;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

final class DefaultResponseCallback extends ResponseCallback {

	@Override
	public final void onResponse(int status, Request request) {
		switch (status) {
		// Status 0: the bundle stored under this request's sequence id may carry a
		// "recall" packet, which is rebuilt and dispatched as an intent.
		case 0: {
			Bundle cb = (Bundle) RequestDispatcher.sentBundles.get(request.sequenceId);
			if (cb != null) {
				Variant recall = (Variant) cb.getSerializable("recall");
				if (recall != null) {
					EzApp.instance.dispatchIntent(Tools.buildIntent(recall.asPacket()));
				}
			}
			break;
		}
		// Status -1 puts this request's sent bundle back on the deferred list.
		case -1: {
			Bundle cb = (Bundle) RequestDispatcher.sentBundles.get(request.sequenceId);
			RequestDispatcher.deferred.add(cb);
			break;
		}
		case 5: {
			EzApp.instance.dispatchIntent(request.response);
			break;
		}
		// All other status codes are ignored.
		default:
			break;
		}
	}
}
