/*
 * Keeps one server subscription per distinct channel while letting many handlers share it.
 * subscribe reuses the subId of a stored Subscription whose matches accepts the new one, and sends
 * a request only when a new subId is needed. refCounts counts the handlers per subId, and
 * unsubscribe sends "ez08.subscribe.undo" once that count reaches zero. handleResponse passes a
 * reply to every handler with its subId as message 11, handleTimeout drops those handlers with
 * message 10, and resendAll replays one request per subId after a reconnect.
 */
package com.ez08.support.data2;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ez08.support.EzApp;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 订阅管理器，用来统一管理订阅的操作
 *
 */

public final class SubscribeManager {
	/**
	 * Maps each subId to the number of stored Subscription entries that share it.
	 */
	private static Hashtable refCounts = new Hashtable();
	private static Vector subscriptions = new Vector();
	/**
	 * The counter is advanced before each use, so the first subId handed out is 2.
	 */
	private static Integer lastSubId = 1;

	/**
	 * 退订
	 * @param handler
	 */
	public static void unsubscribe(Handler handler) {
		// Only the first entry holding this handler is removed; 0 here means no entry was found,
		// and nothing is sent.
		int subId = 0;
		for (int i = 0; i < subscriptions.size(); ++i) {
			Subscription ch = (Subscription) subscriptions.elementAt(i);
			if (ch.getHandler() == handler) {
				subId = ch.getSubId();
				subscriptions.remove(i);
				break;
			}
		}

		if (subId != 0) {
			Integer refCount = (Integer) refCounts.get(subId);
			refCount = refCount - 1;
			if (refCount > 0) { // 还有其它窗口订阅着，减引用
				refCounts.put(subId, refCount);
			} else {
				// 没有引用了，发包退订
				Intent intent = new Intent("ez08.subscribe.undo");
				intent.putExtra("subid", subId);
				intent.putExtra("needresponse", false);
				EzApp.sendRequest(intent);
				refCounts.remove(subId);
			}
		}
	}

	/**
	 * 订阅频道
	 * @param intent
	 * @param handler
	 */
	public static int subscribe(Intent intent, Handler handler, String[] filters) {
		Subscription ch = new Subscription(intent, filters, handler);
		int subId = 0;

		for (int i = 0; i < subscriptions.size(); ++i) {
			Subscription ch2 = (Subscription) subscriptions.elementAt(i);
			if (ch2.matches(ch)) {
				subId = ch2.getSubId();
				ch.setSubId(subId);
				break;
			}
		}

		// The entry is added after the search, so it can never match itself. When no match was
		// found, its subId is still 0 here and is set below.
		subscriptions.add(ch);

		if (subId > 0) { // 该订阅已经存在
			Integer refCount = (Integer) refCounts.get(subId);
			if (refCount == null)
				refCount = 0;
			refCount = refCount + 1;
			refCounts.put(subId, refCount);
		} else { // 需要重新发包订阅
			lastSubId = lastSubId + 1;
			// Integer.MAX_VALUE + 1 wraps to a negative value, so the counter restarts at 1 and
			// that subId is 1.
			if (lastSubId <= 0) { // 意味着回绕
				lastSubId = 1;
			}

			subId = lastSubId;
			intent.putExtra("subid", subId);
			EzApp.sendRequest(intent);

			refCounts.put(subId, 1);
			ch.setSubId(subId);
		}
		
		return subId;
	}

	private static void sendMessage(Handler h, int what, Object obj) {
		if (h != null) {
			h.obtainMessage(what, obj).sendToTarget();
		}
	}
	
	public static void resendAll(boolean onlineOk) {
		if(onlineOk){
			Log.i("SubscribeManager", "网络重联，所有订阅重新发送");
			Vector sent = new Vector();
			for (int i = 0; i < subscriptions.size(); ++i) {
				Subscription ch = (Subscription) subscriptions.elementAt(i);
				// Entries that share a subId are one subscription on the server: it is resent
				// once, with its subid, even when the entry that started it has left.
				if (!sent.contains(ch.getSubId())) {
					sent.add(ch.getSubId());
					EzApp.sendRequest(ch.getIntent().putExtra("subid", ch.getSubId()));
				}
			}
		}
	}

	/**
	 * 订阅服务器超时断开
	 * @param intent
	 * @return
	 */
	public static boolean handleTimeout(Intent intent) {
		boolean processed = intent.getAction().equalsIgnoreCase("ez08.subscribe.timeout");
		if (processed) {
			int subId = intent.getIntExtra("subid", 0);
			if (subId > 0) {
				// The index advances only when nothing was removed, because a removal shifts the
				// next entry into slot i.
				for (int i = 0; i < subscriptions.size();) {
					Subscription ch = (Subscription) subscriptions.elementAt(i);
					if (ch.getSubId() == subId) {
						subscriptions.remove(i);
						sendMessage(ch.getHandler(), 10, null);
						continue;
					}
					++i;
				}

				refCounts.remove(subId);
			}
		}
		return processed;
	}

	/**
	 * 处理响应
	 * @param intent
	 */
	public static void handleResponse(Intent intent) {
		int subId = intent.getIntExtra("subid", 0);
		
		if (subId > 0) {
			boolean unclaimed = true;
			for (int i = 0; i < subscriptions.size(); ++i) {
				Subscription ch = (Subscription) subscriptions.elementAt(i);

				if (subId == ch.getSubId()) {
					unclaimed = false;
					sendMessage(ch.getHandler(), 11, intent);
				}
			}
			
			
			// A reply that no handler claims gets an undo request so the server stops sending it,
			// unless the reply is itself a timeout notice.
			if (unclaimed && !"ez08.subscribe.timeout".equalsIgnoreCase(intent.getAction())) {
					Log.i("SubscribeManager", "发现无效的订阅，向服务器退订" + subId);
				Intent intent2 = new Intent("ez08.subscribe.undo");
				intent2.putExtra("subid", subId);
				intent2.putExtra("needresponse", false);
				EzApp.sendRequest(intent2);
			}
		}
	}
}
