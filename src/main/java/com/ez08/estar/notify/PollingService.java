package com.ez08.estar.notify;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ez08.estar.control.FrameAssistClass;

/**
 * Started every five minutes by the alarm that FrameAssistClass sets once the home has loaded: each
 * start runs one push scan. It runs on the main thread, where the scan's handlers get a looper.
 */
public class PollingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new FrameAssistClass().startFiveMinuteScan();
		return START_NOT_STICKY;
	}
}
