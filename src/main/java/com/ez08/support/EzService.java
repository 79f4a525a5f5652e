/*
 * Started service that registers a ConnectivityReceiver for connectivity broadcasts on creation
 * and starts a refresh runnable that reposts itself every 10 seconds. onBind returns null, so
 * binding clients get no binder.
 */
package com.ez08.support;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class EzService extends Service {
	private static String TAG = "EzService";
	
	private BroadcastReceiver connectivityReceiver;
	Handler handler;
	public Runnable refreshRunnable;
	
	public EzService() {
		super();
		
		// The handler, runnable and receiver are built in the constructor, so onCreate can use
		// them at once.
		handler = new ServiceHandler(this);
		refreshRunnable = new ServiceRefreshRunnable(this);
		
		connectivityReceiver = new ConnectivityReceiver(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "EzService is create!");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered on the application instance, not on the service context.
		EzApp.instance.registerReceiver(connectivityReceiver, intentFilter);
		
		// The first refresh runs 10 * 1000 ms, or 10 s, after creation. ServiceRefreshRunnable
		// then reposts itself at the same interval.
		handler.postDelayed(refreshRunnable, 10 * 1000);
	}

	@Override
	public void onDestroy() {
		EzApp.logMessage(TAG, "service is destroy!");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG, "EzService is start!");
	}
}
