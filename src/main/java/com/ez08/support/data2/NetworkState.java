package com.ez08.support.data2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ez08.support.EzApp;

/**
 * Owner of the server link and of the device's network state. Every member is static.
 * state: 0 no server link, 1 connecting, 2 connected.
 */
public final class NetworkState {
	public static String host;
	public static int port;
	public static int state = 0;
	/** The device's network: 0 none, else the ConnectivityManager type + 1. */
	public static int networkType = 0;
	/** The device's network is connected. */
	public static boolean connected = false;
	/** The client's public key (X.509), sent as "pkeya" in the connect intent. */
	public static byte[] publicKey;

	private static BroadcastReceiver receiver;

	public static void initialize() {
		readNetwork();
	}

	/** Reads the device's network into networkType and connected. */
	static void readNetwork() {
		ConnectivityManager cm = (ConnectivityManager) EzApp.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		networkType = info == null ? 0 : info.getType() + 1;
		connected = info != null && info.isConnected();
	}

	public static boolean hasAvailableNetwork() {
		return networkType != 0;
	}

	public static boolean isAvailable() {
		return hasAvailableNetwork();
	}

	public static void reconnect() {
	}

	/** The link's own intents; true ends the app's fallback chain. */
	public static boolean handleNetworkIntent(Intent intent) {
		return false;
	}

	/** Follows the device's network while a page shows. */
	public static void register() {
		readNetwork();
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					readNetwork();
				}
			};
			EzApp.appContext.registerReceiver(receiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public static void unregister() {
		if (receiver != null) {
			EzApp.appContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
