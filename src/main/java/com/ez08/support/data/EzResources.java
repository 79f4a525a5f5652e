/*
 * Loads named files through the app data store and turns them into views, bitmaps or intents.
 * Every loader funnels through readFileBytes, so expiry and work-file rules apply to all of them.
 * View inflation parses the bytes as compiled XML and takes its inflater from the current
 * activity, returning null when there is no current activity or inflation throws.
 */
package com.ez08.support.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.ez08.support.EzApp;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.MessageRegistry;
import com.ez08.support.view.IntentParser;
import com.ez08.support.view.Tools;

public final class EzResources {
	public static boolean useWorkFiles = false;
	public static boolean enabled = false;

	public static Intent loadIntent(String content) {
		return new IntentParser(content).getIntent();
	}

	public static View inflateView(byte[] bytes) {
		View view = null;
		if (bytes == null) {
			Log.e("EzRes", "getView()---> bytes is Null!");
		} else {
			XmlResourceParser xml = Tools.createXmlParser(bytes);
			
			Activity activity = EzApp.currentActivity;
			if (activity != null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				try {
					view = inflater.inflate(xml, null);
				} catch (Exception e) {
					e.printStackTrace();
					view = null;
				}
			}
		}
		return view;
	}

	public static Intent readIntent(String fileName) {
		byte[] bytes = EzResources.readFileBytes(fileName);
		Message2 content = MessageRegistry.parse(bytes);

		return Tools.buildIntent(content);
	}

	/**
	 * 读取文件
	 */
	public static byte[] readFileBytes(String fileName) {
		byte[] bytes = null;
		CacheEntry entry = null;

		// With work files enabled, "list.xml" is looked up first as "list_w.xml" and then as
		// "list.xml".
		if (EzResources.useWorkFiles && fileName.endsWith(".xml")) {
			String fn = fileName.substring(0, fileName.length() - 4);
			String workFile = fn + "_w.xml";

			entry = EzApp.instance.dataStore.getEntry(workFile);
			// Only a positive expiry in the past discards an entry; 0 and -1 never expire here.
			if (entry != null && entry.expire > 0
					&& entry.expire < (System.currentTimeMillis() / 1000)) {
				entry = null;
			}
		}

		if (entry == null) {
			entry = EzApp.instance.dataStore.getEntry(fileName);
			if (entry != null && entry.expire > 0
					&& entry.expire < (System.currentTimeMillis() / 1000)) {
				entry = null;
			}
		}

		if (entry != null) {
			bytes = entry.content;
		}

		return bytes;
	}


	public static Bitmap loadBitmap(String fileName) {
		byte[] bytes = readFileBytes(fileName);
		return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0,
				bytes.length) : null;
	}
	
	/**
	 * 创建布局
	 */
	public static View loadView(String fileName) {
		View view = null;
		byte[] bytes = readFileBytes(fileName);

		if (bytes == null) {
			Log.e("EzRes", "getView()--->无法读取文件内容，文件名为：" + fileName);
		} else {
			view = inflateView(bytes);
		}

		return view;
	}

	public static boolean exists(String fileName) {
		// Expiry is ignored here, and getEntry may load and store a matching asset as a side
		// effect.
		CacheEntry entry = EzApp.instance.dataStore.getEntry(fileName);

		return (entry != null);
	}
}
