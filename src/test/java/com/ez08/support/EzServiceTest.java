/*
 * Checks that the application starts EzService, that the service registers a ConnectivityReceiver
 * for connectivity changes, and that its refresh handler keeps its runnable scheduled after
 * several ticks. Unlike the other tests, it runs without the stub server.
 */
package com.ez08.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/** The background service the app starts, its connectivity receiver and its 10-second tick. */
@RunWith(RobolectricTestRunner.class)
public class EzServiceTest {

	@Test
	public void startedWithTheAppItListensAndTicks() {
		// The first queued service start is expected to be EzService.
		Intent started = shadowOf(EzApp.instance).getNextStartedService();
		assertEquals(EzService.class.getName(), started.getComponent().getClassName());
		EzService service = Robolectric.buildService(EzService.class, started).create().startCommand(0, 1).get();

		boolean listening = false;
		for (ShadowApplication.Wrapper w : shadowOf(EzApp.instance).getRegisteredReceivers()) {
			// The flag is set only if a ConnectivityReceiver is registered with a filter for
			// CONNECTIVITY_ACTION.
			listening |= w.broadcastReceiver instanceof ConnectivityReceiver
					&& w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		assertTrue(listening);

		// Idling 25 seconds covers two 10-second ticks. A runnable that is still posted afterwards
		// shows that each tick schedules the next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertTrue(service.handler.hasCallbacks(service.refreshRunnable));
		// onDestroy is called by hand because the service was built directly and never stopped.
		service.onDestroy();
	}
}
