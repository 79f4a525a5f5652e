/*
 * Checks that the subscription frame in meter_board.xml subscribes once to the stub server's METER
 * kind for subid "load", shows published values while attached, and drops its subscription when
 * another page is shown. The test reads the server's subscriber count through SubscribeHandlers,
 * sends updates with publish, and reads the frame's tagged text views through text.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.SubscribeHandlers;

/** A subscription frame shows the server's updates for its subid, here with a meter gauge. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFrameTest extends ServerTest {
	/**
	 * Kind string the frame subscribes under; subscribers and publish must use the same string to
	 * reach it.
	 */
	static final String METER = "ez08.meter.subscribe";

	/**
	 * Fails with a cast or null error if the tag is missing or not a TextView, which stops the
	 * test at that point.
	 */
	static String text(View frame, String tag) {
		return ((TextView) frame.findViewWithTag(tag)).getText().toString();
	}

	@Test
	public void updatesWhileAttachedThenUnsubscribes() throws Exception {
		SMActivity a = Controls.start();
		DynamicFrame f = Controls.show(a, Controls.layout("meter_board.xml"), DynamicFrame.class);
		Screen.waitFor("first values", () -> text(f, "value").equals("35%"));
		assertEquals("服务器负载", text(f, "name"));
		assertEquals(1, SubscribeHandlers.subscribers(server, METER, "load"));
		// the meter lights up, then turns its needle and the glow goes
		Meter meter = (Meter) f.findViewWithTag("meter");
		assertEquals(View.VISIBLE, meter.glow.getVisibility());
		Screen.waitFor("needle turned", () -> meter.glow.getVisibility() == View.GONE);
		assertNotNull(meter.getChildAt(0).getAnimation());

		SubscribeHandlers.publish(server, METER, "load", "value", "80%");
		Screen.waitFor("update", () -> text(f, "value").equals("80%"));

		// another page: the frame unsubscribes and later updates go nowhere
		EzApp.dispatchShowIntent(Controls.layout("page_news.xml"));
		// Waits on the server's count rather than the view, because the frame stays reachable
		// after the page changes.
		Screen.waitFor("unsubscribed", () -> SubscribeHandlers.subscribers(server, METER, "load") == 0);
		SubscribeHandlers.publish(server, METER, "load", "value", "90%");
		// An update that must not arrive can't be awaited, so a fixed settle gives a stray
		// delivery time to land before the value is checked.
		Screen.settle(200);
		assertEquals("80%", text(f, "value"));
	}
}
