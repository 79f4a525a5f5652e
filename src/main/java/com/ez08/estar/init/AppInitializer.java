package com.ez08.estar.init;

import android.content.Context;

import com.ez08.support.data2.NetworkState;

/**
 * 初始化其他参数: keeps the application context and applies the server address setting, the
 * system property "estar.server" (host or host:port), over the built-in one.
 */
public final class AppInitializer {
	private static AppInitializer instance;
	private Context context;

	public static synchronized AppInitializer getInstance() {
		if (instance == null) {
			instance = new AppInitializer();
		}
		return instance;
	}

	public final void init(Context context) {
		this.context = context;
		String server = System.getProperty("estar.server");
		if (server != null && server.length() > 0) {
			int colon = server.indexOf(':');
			NetworkState.host = colon < 0 ? server : server.substring(0, colon);
			if (colon >= 0) {
				NetworkState.port = Integer.parseInt(server.substring(colon + 1));
			}
		}
	}
}
