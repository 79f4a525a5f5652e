/*
 * Exercises RequestDispatcher against the test server. It reads results from the broadcasts
 * Robolectric recorded on the app and from the dispatcher's outbox and deferred queues. The first
 * test sends with a recall intent, then points NetworkState.port at an unreachable port to force
 * connect failures. It also fills the outbox to its limit and restores the port in a finally
 * block. The second test builds an SMActivity so the wait dialog can appear, then ends requests
 * from its button and by serial number.
 */
package com.ez08.support.data2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Requests and replies, the wait dialog and its cancel, store-and-forward with recall. */
@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest extends ServerTest {

	/** The actions the app broadcast (the intents no module handled), in order. */
	static List<String> broadcasts() {
		// Rebuilt on every call from the shadow's full list, so a waitFor condition sees
		// broadcasts made since its last poll.
		List<String> out = new ArrayList<String>();
		for (Intent i : shadowOf(EzApp.instance).getBroadcastIntents()) {
			out.add(i.getAction());
		}
		return out;
	}

	@Test
	public void storeAndForwardRecallsOnTheAcknowledgementAndRetriesAfterAWriteFailure() throws Exception {
		NetworkState.register();
		Screen.waitFor("link", () -> NetworkState.state == 2);
		assertTrue(RequestDispatcher.sendWithRecall(new Intent("ez08.auth.logout"), new Intent("ez08.test.delivered"),
				false) > 0);
		Screen.waitFor("reply", () -> broadcasts().contains("ez08.auth.logout"));
		// The recall intent must sit exactly one position before the reply's action in the
		// broadcast order.
		assertEquals(broadcasts().indexOf("ez08.auth.logout") - 1, broadcasts().indexOf("ez08.test.delivered"));

		// the server is gone: the request waits in the outbox, and its write fails (-1)
		int port = NetworkState.port;
		// With port 1 every reconnect fails while the server is dropped. The finally block puts
		// the original port back, so a failed assertion here cannot leave later tests unable to
		// connect.
		NetworkState.port = 1;
		try {
			server.dropAll();
			Screen.waitFor("drop", () -> NetworkState.state == 0);
			assertTrue(RequestDispatcher.sendWithRecall(new Intent("ez08.auth.logout"), new Intent("ez08.test.again"),
					false) > 0);
			Screen.waitFor("failed connect", () -> NetworkState.state == 0);
			// Failing the polled request with -1 must leave its recall in deferred rather than
			// losing it. The size check expects exactly one entry there.
			RequestDispatcher.failRequest((Request) RequestDispatcher.outbox.poll(), -1);
			assertEquals(1, RequestDispatcher.deferred.size());

			// a full outbox refuses the request
			for (int i = 0; i < 50; i++) {
				assertTrue(RequestDispatcher.send(new Intent("ez08.test.fill"), null, 0, 0, true, false) > 0);
			}
			assertEquals(-1, RequestDispatcher.send(new Intent("ez08.test.fill"), null, 0, 0, true, false));
			RequestDispatcher.outbox.clear();
			Screen.waitFor("failed connect", () -> NetworkState.state == 0);
		} finally {
			NetworkState.port = port;
		}

		// With the port restored, registering again must resend the deferred request. The recall
		// intent appears, then a later logout reply, and deferred ends empty.
		NetworkState.register();
		Screen.waitFor("recall", () -> broadcasts().contains("ez08.test.again"));
		Screen.waitFor("reply", () -> broadcasts().lastIndexOf("ez08.auth.logout") > broadcasts().indexOf("ez08.test.again"));
		assertTrue(RequestDispatcher.deferred.isEmpty());
	}

	@Test
	public void cancelOnTheWaitDialogFailsThePendingRequest() throws Exception {
		SMActivity a = Robolectric.buildActivity(SMActivity.class).setup().get();
		Screen.waitFor("link", () -> NetworkState.state == 2);
		// Starts at 1 so the wait below can tell when the callback has run. A cancel from the
		// dialog must report -2 with no response.
		final int[] status = { 1 };
		Intent quiet = new Intent("ez08.test.quiet").putExtra("needresponse", false);
		RequestDispatcher.send(quiet, new ResponseCallback() {
			@Override
			public void onResponse(int s, Request request) {
				status[0] = s;
				assertNull(request.response);
			}
		}, 9, 0, true, true);
		Screen.waitFor("wait dialog", () -> Screen.dialogTexts().contains("取消"));
		Screen.press(DialogInterface.BUTTON_NEGATIVE);
		Screen.waitFor("the request ended", () -> status[0] != 1);
		assertEquals(-2, status[0]);
		assertNull(Screen.dialog());

		// a cancelled request ends once: its reply goes to the app, and the wait dialog closes
		final List<Integer> got = new ArrayList<Integer>();
		Intent meter = new Intent("ez08.meter.subscribe").putExtra("gauge", "load");
		int sn = RequestDispatcher.send(meter, new ResponseCallback() {
			@Override
			public void onResponse(int s, Request request) {
				got.add(s);
			}
		}, 9, 0, true, true);
		// Cancels by the serial number send returned. The wait ends when the server's reply shows
		// up as a broadcast, or early if a second callback arrives. The assertion then requires
		// exactly one callback, with status 0.
		RequestDispatcher.cancelRequest(sn);
		Screen.waitFor("the reply", () -> broadcasts().contains("ez08.meter.subscribe") || got.size() > 1);
		assertEquals("[0]", got.toString());
		// The wait dialog, looked up by id 1, must be closed once the cancelled request has ended.
		assertNull(shadowOf(a).getDialogById(1));
	}
}
