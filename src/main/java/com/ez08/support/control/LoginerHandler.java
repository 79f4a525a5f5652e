/*
 * Handles the reply to the 7003 login request. On success it applies the login result, hides the
 * keyboard and shows the main screen. On failure it toasts the message returned with the response.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.Request;

final class LoginerHandler extends Handler {
	final EzLoginer loginer;

	LoginerHandler(EzLoginer loginer) {
		this.loginer = loginer;
	}

	@Override
	public void handleMessage(Message msg) {
		Intent response = Request.extractIntent(msg);
		boolean successful = false;
		if (response != null) {
			// A response without a "result" extra counts as success. With no response at all the
			// login counts as failed and no toast is shown.
			successful = response.getBooleanExtra("result", true);
		}
		switch (msg.what) {
		case 7003:
			if (successful) {
				NetworkState.applyLoginResult(response);
				InputMethodManager mm = (InputMethodManager) (EzApp.instance
						.getSystemService(Context.INPUT_METHOD_SERVICE));
				mm.hideSoftInputFromWindow(this.loginer.getWindowToken(), 0);
				
				EzApp.dispatchShowIntent(new Intent("ez08.show.main"));
			} else if (response != null) {
				EzApp.showToast(response.getStringExtra("msg"));
			}
			break;
		}
	}
}
