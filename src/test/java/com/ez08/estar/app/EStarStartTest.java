/*
 * Each test starts SMActivity afresh against the class's stub server and follows one path from
 * launch. The paths cover the version-check dialog, the one-time launcher shortcut, the update
 * prompt, a failed and a successful login, and the network prompt as the link drops and returns.
 * The server and its data are shared by every test here, so tests that change the data or stop the
 * server restore it in finally.
 */
package com.ez08.estar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dormelix.SlidingMenuAppFrame;
import com.ez08.appname.app.R;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** From the launcher to the login page, the update dialog, a login, the home, the network prompt. */
@RunWith(RobolectricTestRunner.class)
public class EStarStartTest extends ServerTest {

	/**
	 * setup() runs create, start and resume, so the activity is ready for Screen's waits.
	 */
	static SMActivity start() {
		return Robolectric.buildActivity(SMActivity.class).setup().get();
	}

	@Test
	public void startShowsVersionCheckThenLogin() throws Exception {
		SMActivity a = start();
		Screen.waitFor("login page", () -> a.findViewById(R.id.et_acc) != null);
		// The first dialog ever shown is the version check, and by the time the login page shows
		// it has been closed.
		Dialog check = ShadowDialog.getShownDialogs().get(0);
		assertTrue(Screen.texts(check.getWindow().getDecorView()).contains("版本检查..."));
		assertFalse(check.isShowing());
	}

	@Test
	public void firstRunAddsTheLauncherShortcutOnce() throws Exception {
		ActivityController<SMActivity> c = Robolectric.buildActivity(SMActivity.class).setup();
		c.pause();
		// Broadcasts are read after the first pause, and exactly one must be the install-shortcut
		// intent that launches SMActivity.
		List<Intent> sent = shadowOf(EzApp.instance).getBroadcastIntents();
		assertEquals(1, sent.size());
		Intent shortcut = sent.get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("铱星360", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SMActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(EzApp.settings.getBoolean("ADD_MAIN_SHORT_CUT_OK", false));
		// A second resume and pause, with ADD_MAIN_SHORT_CUT_OK already set, must add no
		// broadcast.
		c.resume().pause();
		assertEquals(1, shadowOf(EzApp.instance).getBroadcastIntents().size());
	}

	@Test
	public void newerVersionAsksToUpdate() throws Exception {
		// With verCode 2 on the server the start shows the update dialog. finally puts back 1 so
		// the other tests' starts go straight on.
		server.data.getJSONObject("version").put("verCode", 2);
		try {
			SMActivity a = start();
			Screen.waitFor("update dialog", () -> Screen.dialogTexts().contains("软件更新"));
			assertTrue(Screen.dialogTexts().contains("更新"));
			assertTrue(Screen.dialogTexts().contains("暂不更新"));
			// The negative button declines the update, and start-up must still reach the login
			// page.
			Screen.press(DialogInterface.BUTTON_NEGATIVE);
			Screen.waitFor("login page", () -> a.findViewById(R.id.et_acc) != null);
		} finally {
			server.data.getJSONObject("version").put("verCode", 1);
		}
	}

	@Test
	public void networkPromptFollowsTheLinkAndRetryReconnects() throws Exception {
		ActivityController<SMActivity> app = Screen.home(Robolectric.buildActivity(SMActivity.class), "reader", "estar123");
		SMActivity a = app.get();
		View prompt = a.findViewById(R.id.net_state_prompter);
		View retry = a.findViewById(R.id.net_state_prompter_button);
		assertEquals(View.GONE, prompt.getVisibility());
		// Stopping the server drops the link, which must bring up the prompt with its retry text.
		StubServer.stop();
		Screen.waitFor("the prompt", () -> prompt.getVisibility() == View.VISIBLE);
		assertTrue(Screen.texts(prompt).containsAll(Arrays.asList("网络连接失败", "重试")));

		// The fresh server is stored in server for later tests. The retry click must then
		// reconnect and hide the prompt while the home stays in the frame.
		server = StubServer.start();
		retry.performClick();
		Screen.waitFor("the link again", () -> NetworkState.state == 2 && prompt.getVisibility() == View.GONE);
		assertTrue(Screen.page(a) == SlidingMenuAppFrame.mainLayout);

		// no device network when the app comes to the front again: the link drops, nothing to retry
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.pause().resume();
		View frontPrompt = a.findViewById(R.id.net_state_prompter);
		server.dropAll();
		// With no active network and every link dropped, the prompt must show only 没有可用的网络.
		// Comparing the whole list also proves 重试 is not among the visible texts.
		Screen.waitFor("no network", () -> Screen.texts(frontPrompt).equals(Arrays.asList("没有可用的网络")));
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		SMActivity a = start();
		Screen.waitFor("login page", () -> a.findViewById(R.id.et_acc) != null);
		Screen.login(a, "reader", "wrong");
		Screen.waitFor("failure prompt", () -> Screen.dialogTexts().contains("登录失败：用户名或密码错误"));
		// A refused login leaves estar_user_ssid unset, so it reads as empty.
		assertEquals("", EzApp.settings.getString("estar_user_ssid", ""));
	}

	@Test
	public void loginReachesHomeAndNextStartKeepsIt() throws Exception {
		SMActivity a = start();
		Screen.waitFor("login page", () -> a.findViewById(R.id.et_acc) != null);
		Screen.login(a, "reader", "estar123");
		Screen.waitFor("home", () -> a.findViewById(R.id.above_pager) != null);
		assertTrue(Screen.texts(a).contains("铱星新闻"));
		View strip = a.findViewById(R.id.title_layout);
		// The title strip shows the three columns in order, and the pager has one page for each.
		assertEquals("[要闻, 科技, 体育]", Screen.texts(strip).toString());
		assertEquals(3, ((ViewPager) a.findViewById(R.id.above_pager)).getAdapter().getCount());

		// The left button opens the menu and a second tap closes it. The right button opens the
		// secondary menu, which holds btnCollection.
		a.findViewById(R.id.leftmenu_bt).performClick();
		assertTrue(SlidingMenuAppFrame.mainLayout.controller.menu.isMenuShowing());
		a.findViewById(R.id.leftmenu_bt).performClick();
		assertFalse(SlidingMenuAppFrame.mainLayout.controller.menu.isMenuShowing());
		a.findViewById(R.id.rightmenu_bt).performClick();
		assertTrue(SlidingMenuAppFrame.mainLayout.controller.menu.isSecondaryMenuShowing());
		assertNotNull(a.findViewById(R.id.btnCollection));

		// After finish, a new activity goes straight to the home, so the login from the first
		// start is kept.
		a.finish();
		SMActivity next = start();
		Screen.waitFor("home at the next start", () -> next.findViewById(R.id.above_pager) != null
				&& Screen.texts(next).contains("铱星新闻"));
	}
}
