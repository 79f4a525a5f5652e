/*
 * Builds server requests for the push flow and sends them with RequestDispatcher to the handler
 * given at construction: a push query, one latest-articles query per column in a columns reply,
 * and one content query per article in an articles reply. The ssid is static, so each new instance
 * replaces it for all instances.
 */
package com.ez08.estar.notify;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ez08.support.data2.Message2;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

public final class PushRequester {
	private static String ssid;
	private Handler handler;

	public PushRequester(String ssid, Handler handler) {
		PushRequester.ssid = ssid;
		this.handler = handler;
	}

	/**
	 * The reply arrives on handler under code 8090.
	 */
	public final void requestPushInfo(long pid) {
		System.out.println("获取推送信息");
		Intent intent = new Intent("ez08.estar.push.q");
		intent.putExtra("ssid", ssid);
		intent.putExtra("pid", pid);
		RequestDispatcher.send(intent, handler, 8090, 0, true,
				false);
	}

	/**
	 * Logs the reply, then for each article packet that builds into an intent sends a content.q
	 * request for its id under code 8099. A missing or empty articles list sends nothing.
	 */
	public final void handleArticlesResult(Intent result) {
		int errno = result.getIntExtra("errno", -1);
		String error = result.getStringExtra("error");
		Log.i("PushNotify", "errno = " + errno);
		Log.i("PushNotify", "error = " + error);
		Log
				.i(
						"PushNotify",
						">>>>>>>>>>>>>>> getLatest(Intent intent) >>>>>>>>>>>>>>> Tools.intentToMessage(intent).description()");
		Log.i("PushNotify", "Tools.intentToMessage(intent).description() = "
				+ Tools.packIntent(result).toText());
		Log
				.i(
						"PushNotify",
						"<<<<<<<<<<<<<<< getLatest(Intent intent) <<<<<<<<<<<<<<< Tools.intentToMessage(intent).description()");
		Variant vt = Tools.getSerializableParam(result, "articles");
		if (vt == null) {
			return;
		}
		Message2[] messages = vt.asPacketArray();
		if (messages == null)
			return;
		for (int i = 0; i < messages.length; i++) {
			Intent ezIntent = Tools.buildIntent(messages[i]);
			Log.i("PushNotify", "ezIntent = " + ezIntent);
			if (ezIntent != null) {
				long id = ezIntent.getLongExtra("id", 0);
				String title = ezIntent.getStringExtra("title");
				Log.i("PushNotify", "id = " + id);
				Log.i("PushNotify", "title = " + title);
				Intent intent = new Intent("ez08.estar.content.q");
				intent.putExtra("ssid", ssid);
				intent.putExtra("aid", id);
				RequestDispatcher.send(intent, handler,
						8099, 0, true, false);
			}
		}
	}

	/**
	 * Sends one latest.q request per column, carrying the column id and the current time in whole
	 * seconds, e.g. 1700000000123 ms gives epoch 1700000000; replies come under code 8098.
	 */
	public final void handleColumnsResult(Variant result) {
		if (result == null) {
			return;
		}
		Message2[] messages = result.asPacketArray();
		// A null array counts as zero columns, and either case returns without a request.
		int count = messages == null ? 0 : messages.length;
		Log.i("PushNotify", "count = " + count);
		if (messages == null || count == 0) {
			return;
		} else {
			for (int i = 0; i < count; i++) {
				Intent ezIntent = Tools.buildIntent(messages[i]);
				int id = ezIntent.getIntExtra("id", 0);
				int layer = ezIntent.getIntExtra("layer", 0);
				String name = ezIntent.getStringExtra("name");
				boolean homepage = ezIntent.getBooleanExtra("homepage", false);
				Log.i("PushNotify", "ezIntent = " + ezIntent);
				Log.i("PushNotify", "id = " + id);
				Log.i("PushNotify", "layer = " + layer);
				Log.i("PushNotify", "name = " + name);
				Log.i("PushNotify", "homepage = " + homepage);
				Intent intent = new Intent("ez08.estar.latest.q");
				intent.putExtra("ssid", ssid);
				intent.putExtra("cid", id);
				intent.putExtra("epoch", System.currentTimeMillis() / 1000);
				RequestDispatcher.send(intent, handler,
						8098, 0, true, false);
			}
		}
	}
}
