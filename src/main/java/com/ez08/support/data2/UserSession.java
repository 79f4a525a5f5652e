/*
 * Holds the logged-in user's state as a copy of the login intent plus the "config" bundle taken
 * from it. That intent is saved to the cache entry "file_name_od_user_info" each time
 * setLoginIntent or setConfig succeeds. load restores the pair at startup, and clear wipes it
 * together with RequestCache. The getters read the login intent first and fall back to the config
 * bundle, and the connect request is built from the same state.
 */
package com.ez08.support.data2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.ez08.support.EzApp;
import com.ez08.support.RequestCache;
import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.data.CacheEntry;
import com.ez08.support.data.EzResources;
import com.ez08.support.view.Tools;

/**
 * 用户会话信息，保存用户的登录及个人信息
 */
public final class UserSession {
	private static Intent loginIntent;
	private static Bundle userConfig;
	public static boolean online;
	public static String statusText;
	public static final String[] statusNames = { "在线", "隐身", "请勿打扰", "忙碌", "离线" };

	/**
	 * 构造登录包
	 * 
	 * @param tel
	 *            手机号
	 * @param pwd
	 *            密码
	 * @return
	 */
	public static Intent buildLoginIntent(String tel, String pwd) {
		Intent intent = new Intent("ez08.auth.login");
		intent.putExtra("mobile", tel);
		intent.putExtra("pwd", pwd);
		return intent;
	}

	/**
	 * 获取头像文件编号
	 * 
	 * @return
	 */
	public static String getAvatarId() {
		if (userConfig != null && userConfig.containsKey("imageid")) {
			return userConfig.getString("imageid");
		}
		return null;
	}

	/**
	 * 获取应用版本
	 * @param ctx
	 * @return
	 */
	private static String getAppVersion(Context ctx) {
		String result = null;
		try {
			result = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 获取额外信息,登录包附带的信息
	 * 
	 * @param name
	 * @return
	 */
	public static String getExtra(String name) {
		// Extras of the login intent take priority; the config bundle is consulted only when that
		// lookup gave null. An exception on either side leaves the result null.
		String ret = null;
		if (loginIntent != null) {
			try {
				Bundle b = loginIntent.getExtras();
				if (b.containsKey(name)) {
					ret = b.getString(name);
				}
			} catch (Exception e) {
			}
		}
		try {
			if (ret == null && userConfig != null && userConfig.containsKey(name)) {
				ret = userConfig.getString(name);
			}
		} catch (Exception e) {
		}

		return ret;
	}

	public static void setLoginIntent(Intent intent) {
		if (intent == null) {
			clear();
		} else {
			// The intent is cloned, so later changes to the caller's intent do not reach the
			// stored session; the config bundle is then read from that copy.
			loginIntent = (Intent) intent.clone();
			userConfig = loginIntent.getBundleExtra("config");
			save();
		}
	}

	public static void setConfig(Bundle values) {
		// The bundle is stored even when no one is logged in, but it is copied into the login
		// intent and saved only when both are present.
		userConfig = values;
		if (loginIntent != null && values != null) {

			CsMessageHelper.addFriend(loginIntent.getStringExtra("name"), loginIntent.getStringExtra("cid"), loginIntent.getStringExtra("mobile"), userConfig.getString("imageid"), userConfig.getString("cfg_descript"));

			loginIntent.putExtra("config", userConfig);

			String name = userConfig.getString("name");
			if (name != null) {
				loginIntent.putExtra("name", name);
			}
			// The sex extra defaults to 0 when the config has no sex entry, so the saved intent
			// always carries one.
			loginIntent.putExtra("sex", userConfig.getInt("sex", 0));
			save();
		}
	}

	/**
	 * 获取个人头像
	 * 
	 * @return
	 */
	public static Bitmap getAvatar() {
		String faceId = getAvatarId();
		if (faceId == null) {
			return null;
		} else {
			return UserImageManager.loadBitmap(faceId);
		}
	}

	/**
	 * 清除重置个人信息
	 */
	public static void clear() {
		loginIntent = null;
		userConfig = null;
		new CacheEntry("file_name_od_user_info").delete();
		
		RequestCache.clearAll();
	}

	public static Intent getLoginIntent() {
		// Returns a fresh empty intent rather than null when no session exists; changes made to it
		// are not kept.
		if (loginIntent != null) { return loginIntent; }
		return new Intent();
	}

	public static Bundle getConfig() {
		if (userConfig != null) { return userConfig; }
		return new Bundle();
	}

	/**
	 * 获取用户编号
	 * 
	 * @return
	 */
	public static String getCid() {
		if (loginIntent != null) {
			String s = loginIntent.getStringExtra("cid");
			if (s != null)
				return s;
		}
		return "";
	}

	public static Intent buildRegisterIntent(String mobile, String password) {
		Intent intent = new Intent("ez08.auth.preregister");
		intent.putExtra("name", mobile);
		intent.putExtra("pwd", password);
		return intent;
	}

	/**
	 * 获取登录状态
	 * @return
	 */
	public static boolean isLoggedIn() {
		// A stored login reply reports success in its "result" extra; an intent with any other
		// action is read from its "login" extra.
		if (loginIntent != null) {
			if ("ez08.auth.login.response".equalsIgnoreCase(loginIntent.getAction())) {
				return loginIntent.getBooleanExtra("result", false);
			} else {
				return loginIntent.getBooleanExtra("login", false);
			}
		}
		return false;
	}

	public static void load() {
		loginIntent = EzResources.loadIntent("file_name_od_user_info");
		if (loginIntent != null) {
			userConfig = loginIntent.getBundleExtra("config");
		}
	}

	/**
	 * 构建连接包
	 * 
	 * @return
	 */
	public static Intent getConnectIntent() {
		// The request carries the Wi-Fi MAC address only before login; the address is null when
		// the app instance is absent.
		if (loginIntent == null) { // 没登录的话
			Intent intent = buildConnectIntent();

			String macAddr = null;
			if (EzApp.instance != null) {
				WifiManager wm = (WifiManager) EzApp.instance.getSystemService(Context.WIFI_SERVICE);
				macAddr = wm.getConnectionInfo().getMacAddress();
			}
			intent.putExtra("wifiMacAddr", macAddr);
			return intent;
		} else {
			return buildConnectIntent();
		}
	}

	private static void save() {
		CacheEntry file = new CacheEntry("file_name_od_user_info");
		if (loginIntent == null) { // 清除登录信息
			file.delete();
		} else {
			Message2 m = Tools.packIntent(loginIntent);
			// An expire of -1 is set before saving, and the intent is stored in its packed
			// Message2 form, which load reads back through EzResources.loadIntent.
			file.expire = -1L;
			file.content = m.toByteArray();
			file.save();
		}
	}

	private static Intent buildConnectIntent() {
		Intent intent = new Intent("ez08.auth.connect");

		intent.putExtra("version", getAppVersion(EzApp.appContext));
		intent.putExtra("os", "android");
		intent.putExtra("osVersion", android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE);
		intent.putExtra("appName", EzApp.packageLabel);

		intent.putExtra("srcbid", EzApp.defaultLayout);

		if (loginIntent != null) { // 如果登录了的话
			intent.putExtra("tid", loginIntent.getStringExtra("tid"));
			intent.putExtra("cid", loginIntent.getStringExtra("cid"));
			intent.putExtra("token", loginIntent.getStringExtra("token"));
		}
		// The public key is sent whether or not a session exists, and initModules runs each time a
		// connect request is built.
		intent.putExtra("pkeya", NetworkState.publicKey);

		
		EzApp.instance.initModules();

		return intent;
	}
}
