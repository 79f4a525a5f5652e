/*
 * Opens SMActivity at its home through Screen.home. When a mobile is given, it also sends the
 * framework login request itself and waits until UserSession reports the answer's session. Both
 * steps block on Screen.waitFor, so a stalled server ends in a timeout assertion.
 */
package com.ez08.estar;

import com.ez08.estar.app.SMActivity;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.Request;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.ResponseCallback;
import com.ez08.support.data2.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The app at its home (news login reader/estar123) and, when a mobile is given, logged in to the
 * framework as that user, as the login dialog does. Tests close it after use (pause, stop,
 * destroy), so none of its views stays attached for the next test.
 */
public final class LoggedInApp {

	public static ActivityController<SMActivity> open(String mobile, String pwd) throws Exception {
		ActivityController<SMActivity> app = Screen.home(Robolectric.buildActivity(SMActivity.class), "reader", "estar123");
		if (mobile != null) {
			login(mobile, pwd);
		}
		return app;
	}

	/** Logs in to the framework as the app's login form does (7003); returns once the session is the answer's. */
	public static void login(String mobile, String pwd) throws Exception {
		// The request is sent only after NetworkState.state reaches 2, the same wait Screen.login
		// uses before tapping the login button.
		Screen.waitFor("link", () -> NetworkState.state == 2);
		// A one-element array, because the callback can only write through an effectively final
		// holder.
		final boolean[] done = new boolean[1];
		RequestDispatcher.send(UserSession.buildLoginIntent(mobile, pwd), new ResponseCallback() {
			@Override
			public void onResponse(int status, Request request) {
				if (status == 7003 && request.response.getBooleanExtra("result", false)) {
					NetworkState.applyLoginResult(request.response);
				}
				// done is set for every answer. The wait below also needs isLoggedIn, so a refused
				// login ends in the timeout rather than returning.
				done[0] = true;
			}
		}, 7003, 2, true, true);
		Screen.waitFor("login", () -> done[0] && UserSession.isLoggedIn());
	}

	public static void close(ActivityController<SMActivity> app) {
		// The lifecycle calls run in Android's order: pause, then stop, then destroy.
		app.pause().stop().destroy();
	}
}
