/*
 * Tests RequestCache's static per-page history of show-command batches. push adds a batch under a
 * page key, pop walks back from a given batch, getLatest returns the newest, and purgeExpired
 * drops everything once the static lastTouchTime is old enough. Each test uses its own key because
 * the cache is shared across tests.
 */
package com.ez08.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Vector;

/** The page history: at most five batches a page, all dropped after 15 minutes untouched. */
@RunWith(RobolectricTestRunner.class)
public class RequestCacheTest {

	static Vector<Intent> batch(String layout) {
		Vector<Intent> v = new Vector<Intent>();
		v.add(new Intent("ez08.show.set.layout").putExtra("layout", layout));
		return v;
	}

	static String layout(Vector<?> batch) {
		// A batch is identified by its first intent's layout name; a null batch gives null.
		return batch == null ? null : ((Intent) batch.elementAt(0)).getStringExtra("layout");
	}

	@Test
	public void keepsTheLatestFiveBatches() {
		Vector<Intent> top = null;
		for (int i = 1; i <= 6; i++) {
			top = batch("p" + i + ".xml");
			// Six pushes against a limit of five, so p1 is no longer held.
			RequestCache.push("fw_limits", top);
		}
		String popped = "";
		// Popping from a batch returns the one before it, so p6 itself never appears and the walk
		// yields p5 down to p2, then null.
		for (Vector<?> b = RequestCache.pop("fw_limits", top); b != null; b = RequestCache.pop("fw_limits", b)) {
			popped += layout(b) + " ";
		}
		assertEquals("p5.xml p4.xml p3.xml p2.xml ", popped);
	}

	@Test
	public void sameBatchWithANullExtraIsKeptOnce() {
		for (int i = 1; i <= 3; i++) {
			Vector<Intent> b = batch("same.xml");
			// Each batch carries a null title extra, which must not break comparing the three
			// equal pushes; one pop then returns a same.xml batch and leaves no latest.
			b.elementAt(0).putExtra("title", (String) null);
			RequestCache.push("fw_nulls", b);
		}
		assertEquals("same.xml", layout(RequestCache.pop("fw_nulls", RequestCache.getLatest("fw_nulls"))));
		assertNull(RequestCache.getLatest("fw_nulls"));
	}

	@Test
	public void dropsAllAfterFifteenMinutes() throws Exception {
		RequestCache.push("fw_expiry", batch("a.xml"));
		Field touched = RequestCache.class.getDeclaredField("lastTouchTime");
		touched.setAccessible(true);
		long was = touched.getLong(null);
		// Fourteen minutes back is within the 15-minute limit, so the batch survives; sixteen
		// minutes back is past it.
		touched.setLong(null, System.currentTimeMillis() - 14 * 60 * 1000);
		RequestCache.purgeExpired();
		assertNotNull(RequestCache.getLatest("fw_expiry"));
		touched.setLong(null, System.currentTimeMillis() - 16 * 60 * 1000);
		RequestCache.purgeExpired();
		assertNull(RequestCache.getLatest("fw_expiry"));
		// Restores the static field so later tests see the real touch time.
		touched.setLong(null, was);
	}
}
