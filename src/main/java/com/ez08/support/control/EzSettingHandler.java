/*
 * Handles replies for the settings screen by message code. 7003 passes the reply to
 * NetworkState.applyLoginResult, and 8002 shows the reply's msg as a toast. 8003 refreshes the
 * page and, on success, stores the returned extras as the user config and refreshes the setting
 * view.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.Request;
import com.ez08.support.data2.UserSession;

final class EzSettingHandler extends Handler {
	final EzSetting setting;
	
	EzSettingHandler(EzSetting setting){
		this.setting = setting;
	}
	public final void handleMessage(final Message msg){
		// result becomes true when the reply has no result extra, and stays false when no intent
		// could be extracted.
		boolean result = false;
		final Intent extractIntent = Request.extractIntent(msg);
		if (extractIntent != null) {
			result = extractIntent.getBooleanExtra("result", true);
		}
		switch (msg.what) {
		case 7003: {
			NetworkState.applyLoginResult(extractIntent);
			break;
		}
		case 8002: {
			EzApp.showToast(extractIntent.getStringExtra("msg"));
			break;
		}
		case 8003: {
			EzApp.refreshPage();
			// The page is refreshed even when result is false; only the config store and the
			// setting refresh depend on it.
			if (result) {
				UserSession.setConfig(extractIntent.getExtras());
				this.setting.refresh();
				break;
			}
			break;
		}
		}
	}
}
