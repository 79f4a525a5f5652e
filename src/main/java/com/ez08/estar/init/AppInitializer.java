package com.ez08.estar.init;

import android.content.Context;

import com.ez08.support.data2.NetworkState;

/**
 * 初始化其他参数: applies the server host setting, the system property "estar.host", over the
 * built-in address. The link and the HTTP addresses take their host from NetworkState.host.
 */
public final class AppInitializer {
	private static AppInitializer instance;

	public static synchronized AppInitializer getInstance() {
		if (instance == null) {
			instance = new AppInitializer();
		}
		return instance;
	}

	public final void init(Context context) {
		String server = System.getProperty("estar.host");
		if (server != null && server.length() > 0) {
			NetworkState.host = server;
		}
	}
}
