/*
 * Routes finished work back into EzActivity by message code. Codes 100, 101, 103 and 104 expect a
 * Request whose response intent is applied to the activity's pending page state, and code 102
 * expects a bare Intent to show. Code 103 also replays the intents held in
 * PageNavigator.retainedIntents and clears PageNavigator.busy.
 */
package com.ez08.support;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ez08.support.data2.Request;

import java.util.Iterator;
import java.util.Vector;

final class ActivityMessageHandler extends Handler {
	final EzActivity activity;

	ActivityMessageHandler(EzActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		Request request = null;
		// A Request payload is taken and msg.obj is cleared. Any other payload stays in place,
		// which is how code 102 still finds its Intent.
		if (msg.obj != null && msg.obj instanceof Request) {
			request = (Request) msg.obj;
			msg.obj = null;
		}

		Intent intent;

		switch (msg.what) {
		case 100:
			if (request != null) {
				intent = request.response;

				activity.handleAction(intent, activity.requestView);
				// requestView is used for one response only, so a later response is not tied to
				// the same view.
				activity.requestView = null;
			}

			break;
		case 101:
			intent = null;
			if (request != null) {
				intent = request.response;

				FileIntentHandler.handleFileIntent(intent);
			}

			// intent可能为null
			IntentHolder intentHolder = new IntentHolder(intent);
			// The pending intent and view are dispatched only when the holder reports the end, and
			// that check runs even when intent is null.
			if (intentHolder.isEnd()) {
				activity.dispatchIntents(activity.pendingIntent,
						activity.pendingView);
			}

			break;
		case 102:
			Intent pendingIntent = (Intent) msg.obj;
			msg.obj = null;

			activity.showIntent(pendingIntent, null);
			break;
		case 103:
			if (request != null) {
				FileIntentHandler.handleFileIntent(request.response);
				activity.intentCache.showLayoutView(activity.pendingIntent,
						activity.pageView, activity.pendingView);

				// The retained intents are copied and the shared list is cleared before the
				// replay, so the loop walks its own snapshot.
				Vector<Intent> intents = new Vector<Intent>(PageNavigator.retainedIntents);
				PageNavigator.retainedIntents.clear();

				Iterator<Intent> iterator = intents.iterator();
				while (iterator.hasNext()) {
					Intent retainedIntent = iterator.next();
					activity.showIntent(retainedIntent, null);
				}
			}
			
			// busy is reset even when no Request arrived with the message.
			PageNavigator.busy = false;

			break;
		case 104:			
			if (request != null) {
				FileIntentHandler.handleFileIntent(request.response);
				activity.intentCache.pushIntent(activity.pendingIntent);
			}

			break;
		}
	}
}
