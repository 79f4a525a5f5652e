/*
 * Pairs a broadcast receiver with its filter and tracks registered pairs in a static list, so that
 * unregisterAll, called from PageNavigator.clearAll, can drop all of them at a page change. A flag
 * makes repeated register or unregister calls do nothing.
 */
package com.ez08.support;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.Vector;

final public class ReceiverRegistration {
	static private Vector registry = new Vector();
	private BroadcastReceiver receiver;
	private IntentFilter filter;
	private boolean registered;

	public ReceiverRegistration(BroadcastReceiver r, IntentFilter f) {
		receiver = r;
		filter = f;
		registered = false;
	}

	public final static void unregisterAll() {// <= 只要跳转界面就会调用到这里
		while (registry.size() > 0) {
			try {
				ReceiverRegistration rec = (ReceiverRegistration) registry
						.firstElement();
				rec.unregister();
				// Removing the first entry again covers an entry whose flag is already false, so
				// each pass shrinks the list and the loop ends.
				registry.remove(rec);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		registry.clear();
	}

	public final void register() {
		if (registered == false) {
			registry.add(this);
			EzApp.instance.registerReceiver(receiver, filter);
			registered = true;
		}
	}

	public final void unregister() {
		if (registered == true) {
			try {
				registry.remove(this);
				EzApp.instance.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			registered = false;
		}
	}

}
