/*
 * Checks ParamStore, reached through EzApp.settings. Values a server push names in sys_param_names
 * are stored with their extra types. Modifiers fill intent extras from settings (D) or from views
 * (S). save writes only items still in date or without an expiry, and a fresh ParamStore's load
 * reads them back. broadcast scans the application's recorded broadcasts, so a push counts as seen
 * once the app has rebroadcast it.
 */
package com.ez08.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.data2.NetworkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings store, its values from the server, its expiry and its S/D modifiers. */
@RunWith(RobolectricTestRunner.class)
public class ParamStoreTest extends ServerTest {

	static Intent broadcast(String action) {
		// Returns the first recorded broadcast with this action, or null; earlier broadcasts in
		// the same test are matched first.
		for (Intent i : shadowOf(EzApp.instance).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void serverSettingsAndModifiersArriveTypedAndPersist() throws Exception {
		Robolectric.buildActivity(SMActivity.class).setup();
		Screen.waitFor("link", () -> NetworkState.state == 2);
		EzApp.settings.putString("portal_name", "铱星新闻");

		Intent push = new Intent("ez08.test.notice");
		// The comma-separated list names which extras go into the settings; title is not in it.
		push.putExtra("sys_param_names", "notice_count,notice_text");
		push.putExtra("notice_count", 3);
		push.putExtra("notice_text", "今日更新");
		push.putExtra("title", "");
		// The title modifier names SYS.portal_name, so the broadcast title must be the setting put
		// above rather than the empty string.
		push.putExtra("title_modify", "D:0:SYS.portal_name");
		server.push(null, push);
		Screen.waitFor("the push", () -> broadcast("ez08.test.notice") != null);

		assertEquals("铱星新闻", broadcast("ez08.test.notice").getStringExtra("title"));
		// The int extra is stored as an int: getInt returns 3, not the default.
		assertEquals(3, EzApp.settings.getInt("notice_count", 0));
		assertEquals("今日更新", EzApp.settings.getString("notice_text", null));

		EzApp.settings.save();
		// A fresh store loading from disk proves save persisted the pushed values and the earlier
		// putString.
		ParamStore next = new ParamStore();
		next.load();
		assertEquals(3, next.getInt("notice_count", 0));
		assertEquals("今日更新", next.getString("notice_text", null));
		assertEquals("铱星新闻", next.getString("portal_name", null));
	}

	@Test
	public void saveKeepsUnexpiredAndPermanentItemsOnly() {
		// Expiry times are in seconds, hence the division by 1000.
		long now = System.currentTimeMillis() / 1000;
		EzApp.settings.putString("fresh", "a");
		EzApp.settings.getValue("fresh").expireTime = now + 3600;
		EzApp.settings.putString("stale", "b");
		EzApp.settings.getValue("stale").expireTime = now - 3600;
		EzApp.settings.putString("session", "c");
		// An expireTime of 0 is dropped on save, while an item whose expireTime was never set
		// survives it.
		EzApp.settings.getValue("session").expireTime = 0;
		EzApp.settings.putString("kept", "d");
		EzApp.settings.save();

		ParamStore next = new ParamStore();
		next.load();
		assertEquals("a", next.getString("fresh", null));
		// The expiry is saved with the item, to the second.
		assertEquals(now + 3600, next.getValue("fresh").expireTime);
		assertNull(next.getValue("stale"));
		assertNull(next.getValue("session"));
		assertEquals("d", next.getString("kept", null));
	}

	@Test
	public void sModifiersReadViewsAndStopOnEmptyRequiredValues() throws Exception {
		SMActivity a = Robolectric.buildActivity(SMActivity.class).setup().get();
		LinearLayout page = new LinearLayout(a);
		EditText name = new EditText(a);
		name.setTag("name");
		Button save = new Button(a);
		page.addView(name);
		page.addView(save);
		EzApp.settings.putString("UserId", "10001");
		Intent action = new Intent("ez08.test.save");
		action.putExtra("nick", "");
		// The S modifier reads name.getText from the view tagged name, reached from the save
		// button passed in; empty text makes the whole resolution return null and toast the
		// emptyPrompt.
		action.putExtra("nick_modify", "S:1:name.getText");
		action.putExtra("emptyPrompt", "请输入昵称");
		action.putExtra("who", "");
		action.putExtra("who_modify", "D:0:SYS.UserId");

		assertNull(EzApp.settings.resolveModifiers(save, action, "S"));
		Screen.waitForToast("请输入昵称");

		name.setText("小王");
		Intent s = EzApp.settings.resolveModifiers(save, action, "S");
		assertEquals("小王", s.getStringExtra("nick"));
		assertNull(s.getStringExtra("nick_modify"));
		// The S pass leaves the D-modified extra empty; only the D pass fills it from settings,
		// and it keeps the values the S pass set.
		assertEquals("", s.getStringExtra("who"));
		Intent d = EzApp.settings.resolveModifiers(save, s, "D");
		assertEquals("10001", d.getStringExtra("who"));
		assertEquals("小王", d.getStringExtra("nick"));
	}
}
