/*
 * Reads the version code and version name of the fixed package com.ez08.appname.app through the
 * context's PackageManager. It returns -1 or an empty string when that package is not found.
 */
package com.ez08.estar.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

public final class AppVersion {
	/**
	 * 获取版本号
	 */
	public static int getVersionCode(final Context context) {
		// UpdateCheckTask compares this with the server's code, so -1 lets any non-negative remote
		// code count as newer.
		int versionCode = -1;

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo("com.ez08.appname.app", 0);

			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			Log.e("VerCode", e.toString());
		}

		return versionCode;
	}

	/**
	 * 获取版本名
	 */
	public static String getVersionName(final Context context) {
		String versionName = "";

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo("com.ez08.appname.app", 0);

			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.e("VerName", e.toString());
		}

		return versionName;
	}
}
