package com.ez08.support.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ez08.support.PageNavigator;
import com.ez08.support.data2.SubscribeManager;
import com.ez08.support.view.Tools;

final class DynamicFrameHandler extends Handler {
	final DynamicFrame dynamicFrame;

	DynamicFrameHandler(DynamicFrame df) {
		dynamicFrame = df;
	}

	public final void handleMessage(Message msg) {
		// 10: look up both intents and subscribe with the subIntent one. 11: apply
		// bindings from msg.obj.
		if (msg.what == 10) {
			Intent intent = PageNavigator.findIntent(dynamicFrame.subIntent);
			// The result of this lookup is not used.
			PageNavigator.findIntent(dynamicFrame.updateIntent);
			dynamicFrame.subscribeId = SubscribeManager.subscribe(intent,
					dynamicFrame.responseHandler, dynamicFrame.updateIntentKeys);
		} else if (msg.what == 11) {
			Intent intent = (Intent) msg.obj;
			// A null intent or key skips the bindings.
			if (intent != null && dynamicFrame.modifier != null)
				Tools.applyBindings(dynamicFrame,
						dynamicFrame.modifier, intent, null);
		}
	}
}
