/*
 * Checks SubscribeManager against the test server's quote subscriptions. Page handlers record
 * every message they get as its what code plus any price, while onServer counts the server's
 * subscribers for a code through SubscribeHandlers. The tests subscribe pages, publish or expire
 * on the server, and drop and re-register the link. They then wait on the recorded strings and the
 * server count.
 */
package com.ez08.support.data2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.SubscribeHandlers;

/** Subscriptions, their pushes by subid, reference counts, timeouts and the resend on reconnect. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeManagerTest extends ServerTest {
	static final String QUOTE = "ez08.quote.subscribe";

	/** A page's handler: keeps what each message was and the price it carried. */
	static class Page extends Handler {
		final List<String> got = new ArrayList<String>();

		Page() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Recorded as what, or what:price when the message carries an Intent. An intent
			// without a price extra gives the literal null, as in 11:null.
			got.add(msg.what + (msg.obj == null ? "" : ":" + ((Intent) msg.obj).getStringExtra("price")));
		}
	}

	static int subscribe(String code, Page page) {
		// The third argument names the extras that identify the item. So two pages with the same
		// code get the same subid, and a different code gets a different one.
		return SubscribeManager.subscribe(new Intent(QUOTE).putExtra("code", code), page, new String[] { "code" });
	}

	static int onServer(String code) throws Exception {
		return SubscribeHandlers.subscribers(server, QUOTE, code);
	}

	@Test
	public void pagesOfOneItemShareASubscriptionAndItsPushes() throws Exception {
		NetworkState.register();
		Screen.waitFor("link", () -> NetworkState.state == 2);
		Page a = new Page(), b = new Page(), other = new Page();
		int subid = subscribe("600000", a);
		assertEquals(subid, subscribe("600000", b));
		assertNotEquals(subid, subscribe("000001", other));
		Screen.waitFor("first values", () -> a.got.contains("11:10.50") && b.got.contains("11:10.50")
				&& other.got.contains("11:12.30"));
		// Two pages on one code still make only one subscriber on the server.
		assertEquals(1, onServer("600000"));

		SubscribeHandlers.publish(server, QUOTE, "600000", "price", "10.80");
		Screen.waitFor("update", () -> a.got.contains("11:10.80") && b.got.contains("11:10.80"));
		assertFalse(other.got.contains("11:10.80"));

		// Unsubscribing one of two pages only lowers the shared count. After a 200 ms settle the
		// server still counts one subscriber.
		SubscribeManager.unsubscribe(a);
		Screen.settle(200);
		assertEquals(1, onServer("600000"));
		// b still shares a's subscription: a new link resends it with its subid
		server.dropAll();
		Screen.waitFor("drop", () -> NetworkState.state == 0);
		NetworkState.register();
		Screen.waitFor("resent", () -> onServer("600000") == 1);
		SubscribeManager.unsubscribe(b);
		Screen.waitFor("undo", () -> onServer("600000") == 0);
		SubscribeManager.unsubscribe(other);
	}

	@Test
	public void resentAfterReconnectAndDroppedOnTimeout() throws Exception {
		NetworkState.register();
		Screen.waitFor("link", () -> NetworkState.state == 2);
		Page page = new Page();
		subscribe("000001", page);
		Screen.waitFor("first value", () -> page.got.contains("11:12.30"));

		server.dropAll();
		Screen.waitFor("drop", () -> NetworkState.state == 0);
		NetworkState.register();
		Screen.waitFor("resent", () -> onServer("000001") == 1);

		SubscribeHandlers.expire(server, QUOTE, "000001");
		// An expiry on the server reaches the page as message 10 with no intent, so its record is
		// the bare 10.
		Screen.waitFor("timeout", () -> page.got.contains("10"));
		// the app drops it: the next link resends only what is still subscribed, later values don't come
		Page later = new Page();
		subscribe("600000", later);
		server.dropAll();
		Screen.waitFor("drop", () -> NetworkState.state == 0);
		NetworkState.register();
		Screen.waitFor("resent", () -> onServer("600000") == 1);
		// After the timeout, the next link resends the code that is still subscribed but not the
		// expired one.
		assertEquals(0, onServer("000001"));
		int got = page.got.size();
		SubscribeHandlers.publish(server, QUOTE, "000001", "price", "12.40");
		SubscribeHandlers.publish(server, QUOTE, "600000", "price", "10.90");
		Screen.waitFor("the later push", () -> later.got.contains("11:10.90"));
		// The page's record count is unchanged, so the publish for the expired code no longer
		// reaches it.
		assertEquals(got, page.got.size());
		SubscribeManager.unsubscribe(page);
		SubscribeManager.unsubscribe(later);

		Page none = new Page();
		subscribe("999999", none);
		// An unknown code is answered with a what-11 message that has no price, and the server
		// keeps no subscriber for it.
		Screen.waitFor("refusal", () -> none.got.contains("11:null"));
		assertEquals(0, onServer("999999"));
		SubscribeManager.unsubscribe(none);
	}
}
