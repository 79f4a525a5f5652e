/*
 * Handles the reply to the 7004 preregister request. On success it opens the auth layout with the
 * returned mobile number and code. On failure it posts the finish-dialog intent and toasts the
 * message returned with the response.
 */
package com.ez08.support.control;

import android.content.Intent;

import com.ez08.support.EzApp;
import com.ez08.support.data2.Request;
import com.ez08.support.data2.ResponseCallback;

final class SmsSendResultCallback extends ResponseCallback {
	@Override
	public final void onResponse(int requestCode, Request request) {
		Intent response = null;
		if (request != null) {
			response = request.response;
		}
		switch (requestCode) {
		case 7004:
			if (response != null) {
				// A missing "result" extra counts as success. The auth layout opens only when both
				// vcode and vmobile are present.
				if (response.getBooleanExtra("result", true)) {
					String authCode = response.getStringExtra("vcode");
					String mobile = response.getStringExtra("vmobile");
					if ((authCode != null) && (mobile != null)) {
						AuthSMSSender.showAuthLayout(mobile, authCode);
					}
				} else {
					EzApp.dispatchShowIntent(new Intent("ez08.show.dailog.finish"));
					EzApp.showToast(response.getStringExtra("msg"));
				}
			}
			break;
		}
	}
}
