/*
 * Test helpers that start the app under Robolectric and drive it the way the running app does.
 * launch builds and sets up SMActivity, then blocks until the login field exists. openApp and show
 * push intents through EzApp's dispatchers, then poll with Screen.waitFor until the result
 * appears, and touch sends single synthetic motion events. Every helper returns only after its
 * condition holds, so a test can assert on the returned view at once. openApp and show need a
 * running activity, so start or launch must come first.
 */
package com.ez08.support.control;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.ez08.appname.app.R;
import com.ez08.estar.Screen;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.view.IntentParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the generic controls: the app's start, layouts shown on it, touches. */
final class Controls {

	/** Starts the app; returns once its start page (the news login) shows. */
	static SMActivity start() throws Exception {
		return launch().get();
	}

	/**
	 * Returns the controller rather than the activity, so callers can later pause, resume or
	 * deliver new intents. setup runs the activity up to resumed, and the wait for R.id.et_acc
	 * ensures the start page is inflated before anything is dispatched to it.
	 */
	static ActivityController<SMActivity> launch() throws Exception {
		ActivityController<SMActivity> c = Robolectric.buildActivity(SMActivity.class).setup();
		Screen.waitFor("start page", () -> c.get().findViewById(R.id.et_acc) != null);
		return c;
	}

	/**
	 * Opens a named app page from the running app, as a view tagged "intent:<name>.intent" does:
	 * its config is fetched, and the activity (singleTask) gets it as a new intent.
	 */
	static void openApp(ActivityController<SMActivity> c, String name) throws Exception {
		SMActivity a = c.get();
		EzApp.dispatchToActivity(new IntentParser("intent:" + name + ".intent").getIntent());
		// Dispatching makes the activity start an intent; peek waits for it without consuming it,
		// so the next line can take it.
		Screen.waitFor(name, () -> shadowOf(a).peekNextStartedActivity() != null);
		// Pause, newIntent and resume replay a singleTask relaunch; getNextStartedActivity
		// consumes the intent, so later peeks see only new starts.
		c.pause().newIntent(shadowOf(a).getNextStartedActivity()).resume();
		Screen.waitFor(name + " page", () -> name.equals(a.pageView.getPage().pageName));
	}

	/** Shows a layout on the running app; returns its view once the frame shows it. */
	static <T extends View> T show(SMActivity a, Intent layout, Class<T> type) throws Exception {
		EzApp.dispatchShowIntent(layout);
		return Screen.waitForPage(a, type);
	}

	/** Shows a layout on the running app; returns the view with this tag once the frame shows it. */
	static View show(SMActivity a, Intent layout, String tag) throws Exception {
		EzApp.dispatchShowIntent(layout);
		// Screen.page can be null while the frame swaps pages, so it is checked before the tag is
		// searched.
		Screen.waitFor(tag, () -> Screen.page(a) != null && Screen.page(a).findViewWithTag(tag) != null);
		return Screen.page(a).findViewWithTag(tag);
	}

	/**
	 * Builds the show intent used by every layout test; callers add their extras to the same
	 * intent.
	 */
	static Intent layout(String name) {
		return new Intent("ez08.show.set.layout").putExtra("layout", name);
	}

	/** One touch event on a view, y relative to it. */
	static boolean touch(View v, int action, int y) {
		// Down time and event time are both 0, x is fixed at 10 and meta state is 0, so only the
		// action and y vary. The event is recycled after dispatch because obtain hands it out from
		// a pool.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 10, y, 0);
		boolean handled = v.dispatchTouchEvent(e);
		e.recycle();
		return handled;
	}
}
