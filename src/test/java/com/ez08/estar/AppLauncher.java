/*
 * Boots the stub server, launches SMActivity under Robolectric with native graphics so the PNG
 * holds real pixels, and types a login when one is given. It then prints the visible texts and any
 * showing dialog's texts, saves a screenshot and stops the server.
 */
package com.ez08.estar;

import android.view.View;
import android.widget.EditText;

import com.ez08.appname.app.R;
import com.ez08.estar.app.SMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The README's start command (not part of the test run): starts the replacement server, launches
 * the app from its manifest, logs in when -Dlogin=acc:pass is given and the login page shows,
 * prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		StubServer.start();
		SMActivity activity = Robolectric.buildActivity(SMActivity.class).setup().get();
		// Three seconds of looper time (300 steps of 10 ms) lets the start-up requests finish and
		// the login page arrive.
		Screen.settle(3000);
		String login = System.getProperty("login");
		View acc = activity.findViewById(R.id.et_acc);
		// The login runs only when the property is set and the login page shows. The value splits
		// at its first colon, so the password may itself hold colons; a value without a colon
		// cannot be split.
		if (login != null && acc != null) {
			((EditText) acc).setText(login.substring(0, login.indexOf(':')));
			((EditText) activity.findViewById(R.id.et_pass)).setText(login.substring(login.indexOf(':') + 1));
			activity.findViewById(R.id.login_btn).performClick();
			Screen.settle(3000);
		}
		System.out.println("SCREEN: " + Screen.texts(activity));
		System.out.println("DIALOG: " + Screen.dialogTexts());
		Screen.savePng(activity, "target/screen.png");
		System.out.println("PNG: target/screen.png");
		StubServer.stop();
	}
}
