/*
 * Runs the push timers in a started, unbound service: onCreate builds the FrameAssistClass, and
 * each onStart moves the service to the foreground and starts its hourly scan and push timer.
 */
package com.ez08.estar.notify;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ez08.estar.control.FrameAssistClass;

public class PushService extends Service {
	FrameAssistClass frameAssist;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind.
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("PushService", "onCreate");
		frameAssist = new FrameAssistClass();
	}

	@Override
	public void onDestroy() {
		Toast.makeText(this, "Push Service Stoped", Toast.LENGTH_LONG).show();
		Log.i("PushService", "onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("PushService", "onStart");
		startForeground(0, null);
		frameAssist.startHourlyScan();
		frameAssist.startPushTimer();
	}
}
