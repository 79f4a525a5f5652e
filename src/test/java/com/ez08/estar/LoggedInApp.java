package com.ez08.estar;

import android.widget.EditText;

import com.ez08.appname.app.R;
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
		ActivityController<SMActivity> app = Robolectric.buildActivity(SMActivity.class).setup();
		SMActivity a = app.get();
		Screen.waitFor("login page", () -> a.findViewById(R.id.et_acc) != null);
		((EditText) a.findViewById(R.id.et_acc)).setText("reader");
		((EditText) a.findViewById(R.id.et_pass)).setText("estar123");
		a.findViewById(R.id.login_btn).performClick();
		Screen.waitFor("home", () -> a.findViewById(R.id.above_pager) != null);
		if (mobile != null) {
			RequestDispatcher.send(UserSession.buildLoginIntent(mobile, pwd), new ResponseCallback() {
				@Override
				public void onResponse(int status, Request request) {
					NetworkState.applyLoginResult(request.response);
				}
			}, 7003, 2, true, true);
			Screen.waitFor("framework login", () -> UserSession.isLoggedIn());
		}
		return app;
	}

	public static void close(ActivityController<SMActivity> app) {
		app.pause().stop().destroy();
	}
}
