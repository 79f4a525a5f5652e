/*
 * Tests two app frames built by Controls.launch and Controls.openApp. The titled frame shows a
 * page's title and a back button hidden on its home. Its status panel reports a lost server with a
 * retry button, or a lost phone network without one; network switches the shadow connectivity and
 * sends the connectivity broadcast by hand. The toolbar frame builds a button per page the app
 * has, asks for a login on a page that needs one, saves the chosen index in the settings and shows
 * that page again after pause and resume. Both tests share StubServer and NetworkState statics, so
 * waits on NetworkState.state separate the steps.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ez08.estar.LoggedInApp;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.NetworkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** The titled app frame (title, back, network panel and retry) and the toolbar app frame. */
@RunWith(RobolectricTestRunner.class)
public class AppFramesTest extends ServerTest {

	static String text(SMActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the View visibility constant, compared against VISIBLE, INVISIBLE or GONE.
	 */
	static int shown(SMActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static void show(SMActivity a, String layout, String title) throws Exception {
		EzApp.dispatchShowIntent(Controls.layout(layout).putExtra("title", title));
		// Waits on the title text, so the new title must differ from the current one, or the wait
		// returns at once.
		Screen.waitFor(title, () -> text(a, ViewIds.titleText).equals(title));
	}

	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) EzApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info means no network at all.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		// what NetworkState's own receiver does (registered once per process, so maybe by an earlier test's app)
		NetworkState.register();
		EzApp.appContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void sampleFrameTitlesGoesBackAndRetries() throws Exception {
		ActivityController<SMActivity> c = Controls.launch();
		SMActivity a = c.get();
		Controls.openApp(c, "ctl_sample");
		assertTrue(a.pageView instanceof SampleAppFrame);
		Screen.waitFor("home", () -> Screen.texts(a).contains("35%"));
		assertEquals("负载", text(a, ViewIds.titleText));
		// The home page has no back target, so its left button is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, shown(a, ViewIds.titleLeftButton));

		show(a, "page_sports.xml", "体育");
		assertEquals(View.VISIBLE, shown(a, ViewIds.titleLeftButton));
		a.findViewById(ViewIds.titleLeftButton).performClick();
		Screen.waitFor("back home", () -> text(a, ViewIds.titleText).equals("负载"));

		// the server is gone: the next page shows 网络连接失败 with retry
		show(a, "page_news.xml", "要闻");
		// Stopping the server must bring the link to state 0 before the next page is asked for;
		// that page then shows the failure panel.
		StubServer.stop();
		Screen.waitFor("link down", () -> NetworkState.state == 0);
		show(a, "page_weather.xml", "天气");
		assertEquals(View.VISIBLE, shown(a, ViewIds.statusPanel));
		assertEquals("网络连接失败", text(a, ViewIds.statusText));
		StubServer.start();
		// Retry after the server restarts returns to the home page and hides the panel.
		a.findViewById(ViewIds.statusRetry).performClick();
		Screen.waitFor("home again", () -> text(a, ViewIds.titleText).equals("负载"));
		assertEquals(View.GONE, shown(a, ViewIds.statusPanel));
		Screen.waitFor("values again", () -> Screen.texts(a).contains("35%"));

		// the phone's network goes and comes back
		StubServer.start().dropAll();
		Screen.waitFor("link down", () -> NetworkState.state == 0);
		network(false);
		Screen.waitFor("no network", () -> shown(a, ViewIds.statusPanel) == View.VISIBLE);
		assertEquals("没有可用的网络", text(a, ViewIds.statusText));
		assertEquals(View.GONE, shown(a, ViewIds.statusRetry));
		network(true);
		Screen.waitFor("network back", () -> shown(a, ViewIds.statusPanel) == View.GONE);
		// leaving the home ends its subscription
		show(a, "page_news.xml", "要闻");
	}

	@Test
	public void toolbarFrameSwitchesPagesAndKeepsTheChoice() throws Exception {
		ActivityController<SMActivity> c = Controls.launch();
		SMActivity a = c.get();
		Controls.openApp(c, "ctl_toolbar");
		ToolbarAppFrame f = (ToolbarAppFrame) a.pageView;
		Screen.waitFor("first page", () -> text(a, ViewIds.titleText).equals("今日要闻"));
		ViewGroup toolbar = (ViewGroup) a.findViewById(ViewIds.toolbar);
		// 旧版 names no page the app has: left out
		assertEquals(3, toolbar.getChildCount());
		assertEquals("[要闻, 体育, 会员]", Screen.texts(toolbar).toString());
		assertEquals(View.INVISIBLE, shown(a, ViewIds.leftButton));

		toolbar.getChildAt(1).performClick();
		Screen.waitFor("second page", () -> Screen.texts(f.contentContainer).contains("体育快讯"));
		assertEquals("体育快讯", text(a, ViewIds.titleText));
		// The chosen index 1 is saved under the app's settings key.
		assertEquals(1, EzApp.settings.getInt("ctl_toolbar_current_func_id", 0));

		// 会员 needs a login
		toolbar.getChildAt(2).performClick();
		Screen.waitFor("login needed", () -> text(a, ViewIds.titleText).equals("提示"));
		assertTrue(Screen.texts(f.contentContainer).contains("此功能需要登录后才能使用"));
		// After the login, the test goes to the first page and back to the member page, which then
		// shows its content.
		LoggedInApp.login("13800000001", "123456");
		toolbar.getChildAt(0).performClick();
		Screen.waitFor("first page", () -> text(a, ViewIds.titleText).equals("今日要闻"));
		toolbar.getChildAt(2).performClick();
		Screen.waitFor("member page", () -> Screen.texts(f.contentContainer).contains("天气预报"));

		// a page's own right button is put back, without its listener, when the next page shows
		boolean[] pressed = new boolean[1];
		f.addButton(DrawableIds.optionsIcon, v -> pressed[0] = true);
		toolbar.getChildAt(1).performClick();
		Screen.waitFor("second page", () -> text(a, ViewIds.titleText).equals("体育快讯"));
		// The click does nothing: the listener was dropped when the second page showed.
		a.findViewById(ViewIds.rightButton).performClick();
		Screen.settle(100);
		assertEquals(false, pressed[0]);
		assertEquals("体育快讯", text(a, ViewIds.titleText));

		// back in the app later: the page chosen last
		c.pause().resume();
		// Pause and resume rebuild the frame, so a.pageView becomes a new object; the title proves
		// it opened at the saved index.
		Screen.waitFor("frame again", () -> a.pageView != f);
		Screen.waitFor("chosen page", () -> text(a, ViewIds.titleText).equals("体育快讯"));
	}
}
