/*
 * Handles the reply to a string-editor save sent with code 8010. A successful reply, or one
 * without a result extra, finishes through sendResult. A failed reply shows its msg if it has one,
 * and a missing reply shows a fixed failure toast.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ez08.support.EzApp;
import com.ez08.support.data2.Request;

final class EzStringEditerHandler extends Handler {
	final EzStringEditer editer;
	
	EzStringEditerHandler(EzStringEditer editer){
		this.editer = editer;
	}
	public final void handleMessage(final Message msg){
		Intent extractIntent = Request.extractIntent(msg);
		switch (msg.what) {
		case 8010: {
			if (extractIntent != null) {
				// A reply without a result extra counts as success.
				if (extractIntent.getBooleanExtra("result", true)) {
					this.editer.sendResult();
				}
				else if (extractIntent.getStringExtra("msg") != null) {
					EzApp.showToast(extractIntent.getStringExtra("msg"));
				}
			}
			else {
				EzApp.showToast("保存失败");
			}
			break;
		}
		}
	}
}
