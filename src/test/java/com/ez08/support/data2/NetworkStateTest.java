/*
 * Drives the app's networking against the test server under Robolectric: each test registers the
 * link, polls until NetworkState.state reaches 2, then tries a login, a server push or a
 * reconnect. waitFor is the shared polling loop. It sleeps on the test thread and advances the
 * main looper, so work posted there runs between checks. login wraps RequestDispatcher.send with a
 * callback that stores the reply in a one-element array, which the tests then poll.
 */
package com.ez08.support.data2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ez08.estar.ServerTest;
import com.ez08.support.EzApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The link to the replacement server, requests and replies, pushes, reconnects. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest extends ServerTest {

	/**
	 * Polls up to 1000 times, each time with a 10 ms real sleep plus 10 ms of main-looper time, so
	 * it waits about 10 seconds at most. The final call asserts, so a condition that never holds
	 * fails the test instead of hanging it.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(done.call());
	}

	/** Sends as the app's login dialog does (7003, encrypted and signed) and keeps the reply. */
	static Intent[] login(String mobile, String pwd) {
		// A one-element array, because the anonymous callback can only capture effectively final
		// locals. It stays null until the reply arrives.
		final Intent[] reply = new Intent[1];
		RequestDispatcher.send(UserSession.buildLoginIntent(mobile, pwd), new ResponseCallback() {
			@Override
			public void onResponse(int status, Request request) {
				reply[0] = request.response;
				// Only a successful reply to 7003 is applied to NetworkState, so the wrong
				// password in handshakeThenLogin leaves the session logged out.
				if (status == 7003 && request.response.getBooleanExtra("result", false)) {
					NetworkState.applyLoginResult(request.response);
				}
			}
		}, 7003, 2, true, true);
		return reply;
	}

	@Test
	public void handshakeThenLogin() throws Exception {
		// Clears the login intent before registering, so the isLoggedIn check after the wrong
		// password reflects that reply alone.
		UserSession.setLoginIntent(null);
		NetworkState.register();
		waitFor(() -> NetworkState.state == 2);

		final Intent[] wrong = login("13800000001", "bad");
		waitFor(() -> wrong[0] != null);
		assertFalse(wrong[0].getBooleanExtra("result", true));
		assertEquals("密码错误", wrong[0].getStringExtra("msg"));
		assertFalse(UserSession.isLoggedIn());

		final Intent[] right = login("13800000001", "123456");
		waitFor(() -> right[0] != null);
		assertTrue(UserSession.isLoggedIn());
		assertEquals("10001", UserSession.getCid());
		assertEquals("杭州", UserSession.getConfig().getString("city"));
	}

	@Test
	public void pushReachesTheApp() throws Exception {
		NetworkState.register();
		waitFor(() -> NetworkState.state == 2);
		Intent push = new Intent("ez08.test.push");
		push.putExtra("sys_param_names", "pushed_key");
		push.putExtra("pushed_key", "from server");
		server.push(null, push);
		waitFor(() -> "from server".equals(EzApp.settings.getString("pushed_key", null)));
	}

	@Test
	public void droppedLinkReconnectsForTheNextRequest() throws Exception {
		NetworkState.register();
		waitFor(() -> NetworkState.state == 2);
		server.dropAll();
		// The link must fall back to state 0 before the request goes out, so the send below is
		// what has to bring it back.
		waitFor(() -> NetworkState.state == 0);

		final Intent[] reply = new Intent[1];
		Intent get = new Intent("ez08.file.get");
		get.putExtra("files", new String[] { "images/avatar1.png" });
		RequestDispatcher.send(get, new ResponseCallback() {
			@Override
			public void onResponse(int status, Request request) {
				reply[0] = request.response;
			}
		}, 0, 0, true, false);
		waitFor(() -> reply[0] != null);
		// Getting the reply is not enough: the link must also be at state 2 again, which shows the
		// send re-established it.
		assertEquals(2, NetworkState.state);
		assertEquals("ez08.file.update", reply[0].getAction());
		assertArrayEquals(server.readFile("images/avatar1.png"), reply[0].getByteArrayExtra("content"));
	}
}
