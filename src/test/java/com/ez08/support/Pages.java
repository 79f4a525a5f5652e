/*
 * Helpers for driving server-pushed pages. push sends an intent through the stub server, and
 * layout builds the show-layout command. show, view, text and click find tagged or labelled views
 * on the page Screen.page reports, and show waits until the tag appears, so callers may read that
 * view at once.
 */
package com.ez08.support;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.estar.Screen;

import stubserver.StubServer;

/** Drives the framework's pages: show commands pushed by the server, tagged views. */
final class Pages {

	/** The server pushes an intent to the app. */
	static void push(Intent intent) throws Exception {
		StubServer.start().push(null, intent);
	}

	static Intent layout(String name, String title) {
		return new Intent("ez08.show.set.layout").putExtra("layout", name).putExtra("title", title);
	}

	/** The server pushes a show command; returns once the page shows a view with this tag. */
	static View show(Activity a, Intent intent, String tag) throws Exception {
		push(intent);
		Screen.waitFor(tag, () -> view(a, tag) != null);
		return view(a, tag);
	}

	/** The view with this tag on the shown page, or null. */
	static View view(Activity a, String tag) {
		View page = Screen.page(a);
		// Null while no page is shown, so waits can poll this before the page exists.
		return page == null ? null : page.findViewWithTag(tag);
	}

	static String text(Activity a, String tag) {
		// Throws if the tag is missing or the view is not a TextView, so call it only after
		// waiting for the view.
		return ((TextView) view(a, tag)).getText().toString();
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.frame_title)).getText().toString();
	}

	/** Clicks the button with this text on the shown page. */
	static void click(Activity a, String text) {
		for (View v : Screen.views(Screen.page(a))) {
			// Matches the whole text exactly and clicks only the first match in Screen.views
			// order.
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
