/*
 * Shared helpers for the control tests. start builds the activity, waits until the login screen's
 * account field exists and then logs in. chatOpened reports whether a chat is shown or waiting for
 * its layout. show sends a layout through the app's show dispatch together with the caller's
 * extras.
 */
package com.ez08.support.control;

import android.content.Intent;

import com.ez08.appname.app.R;
import com.ez08.estar.LoggedInApp;
import com.ez08.estar.Screen;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzActivity;
import com.ez08.support.EzApp;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Vector;

/** Starts the app and logs in to the framework's server as its login dialog does (7003). */
final class Session {

	static SMActivity start(String mobile, String pwd) throws Exception {
		SMActivity a = Robolectric.buildActivity(SMActivity.class).setup().get();
		Screen.waitFor("login page", () -> a.findViewById(R.id.et_acc) != null);
		LoggedInApp.login(mobile, pwd);
		return a;
	}

	/** The chat with cid is shown, or its layout is being fetched to show it. */
	static boolean chatOpened(EzActivity a, String cid) throws Exception {
		// pendingIntent is private to EzActivity, so it is read through reflection. It holds the
		// intent that waits while its layout is fetched.
		Field pending = EzActivity.class.getDeclaredField("pendingIntent");
		pending.setAccessible(true);
		Vector<?> history = a.intentCache.pageHistory;
		// The first entry of the page history and the pending intent are both checked. Either one
		// counts if it asks for the chat layout with the same cid. A null or empty history leaves
		// only the pending intent.
		for (Object o : new Object[] { history == null || history.isEmpty() ? null : history.get(0), pending.get(a) }) {
			Intent i = (Intent) o;
			if (i != null && "cs_general_layout.xml".equals(i.getStringExtra("layout")) && cid.equals(i.getStringExtra("cid"))) {
				return true;
			}
		}
		return false;
	}

	/** Shows a layout as the server or a page does. */
	static void show(String layout, Intent extras) {
		// The caller's extras are copied into a new intent, so the action and layout are set on
		// the copy, not on the intent passed in.
		EzApp.dispatchShowIntent(new Intent(extras).setAction("ez08.show.set.layout").putExtra("layout", layout));
	}
}
