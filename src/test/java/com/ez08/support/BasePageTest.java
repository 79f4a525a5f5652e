/*
 * Checks that clicking a view that names a page config starts SMActivity with that page's app
 * name. It then checks that the running activity, given that intent through onNewIntent, switches
 * to the page and records it as the current app. Finally it checks that the page's first-run flag
 * is written false by the time the activity pauses, and that a $S name with no stored setting
 * finds no intent.
 */
package com.ez08.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ez08.appname.app.R;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A page from its named config, fetched from the server, with its entry frame and first-run flag. */
@RunWith(RobolectricTestRunner.class)
public class BasePageTest extends ServerTest {

	@Test
	public void namedPageOpensFromItsConfig() throws Exception {
		ActivityController<SMActivity> c = Screen.home(Robolectric.buildActivity(SMActivity.class), "reader", "estar123");
		SMActivity a = c.get();
		Pages.show(a, Pages.layout("fw_actions.xml", "操作"), "fw_result");
		Pages.click(a, "新闻");
		// The page opens by a started activity intent, which the next lines inspect before
		// delivering it by hand.
		Screen.waitFor("the page started", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals("fw_news", started.getStringExtra("appName"));
		assertEquals(SMActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(started.hasExtra("external"));
		// With a default of true, reading true means that the first-run flag has not yet been
		// written false.
		assertTrue(EzApp.settings.getBoolean("is_first_run_fw_news", true));

		// singleTask: the running activity gets the intent, paused around onNewIntent
		c.pause().newIntent(started).resume();
		Screen.waitFor("the page's home", () -> a.findViewById(R.id.above_pager) != null
				&& "fw_news".equals(a.pageView.getPage().pageName));
		assertEquals("fw_news", EzApp.getAppName());
		assertEquals("fw_news", EzApp.settings.getString("mCurrentAppName", null));
		// The page's intent carries its home layout as a layout: reference to the file.
		assertEquals("layout:slid_mainlayout.xml", a.pageView.getPage().getIntent().getStringExtra("homeLayout"));
		c.pause();
		// The pause after showing the page is what turns the first-run flag to false.
		assertFalse(EzApp.settings.getBoolean("is_first_run_fw_news", true));

		// a $S name whose setting is not stored names nothing, named intents or not
		PageNavigator.namedIntents.add(new Intent("ez08.nop").putExtra("name", "fw_named"));
		assertNull(PageNavigator.findIntent("$Sfw_unset"));
	}
}
