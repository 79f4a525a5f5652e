/*
 * Checks what the Application set up once Robolectric created it. The EzApp statics must point at
 * the running application, the listed SQLite tables must exist, and the default settings, tag key
 * and page loader must be in place before any activity starts.
 */
package com.ez08.estar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's Application boots the framework. */
@RunWith(RobolectricTestRunner.class)
public class EStarAppTest {

	@Test
	public void bootCreatesTablesAndDefaults() {
		assertSame(EzApp.instance, RuntimeEnvironment.getApplication());
		for (String table : new String[] { "ezfiles", "ezlog", "param", "cs_table", "friend_info", "cro_table" }) {
			// sqlite_master lists each table once, so a count of 1 means the table was created;
			// the table name doubles as the assertion message.
			Cursor c = EzApp.database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
					new String[] { table });
			assertEquals(table, 1, c.getCount());
			c.close();
		}
		assertTrue(EzApp.settings.getBoolean("SYS_MESSAGE_SOUND", false));
		assertTrue(EzApp.settings.getBoolean("SYS_MESSAGE_ZHENDONG", false));
		assertTrue(EzApp.settings.getBoolean("OBD_AUTO_TEST", false));
		assertEquals(10, EzApp.settings.getInt("param_cs_version", 0));
		assertEquals(1, EzApp.settings.getInt("skt_sys_param_db_version", 0));
		assertEquals(ViewIds.tagKey, EzApp.getTagKey());
		assertNotNull(EzApp.pageLoader);
	}
}
