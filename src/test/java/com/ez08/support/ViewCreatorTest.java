/*
 * Exercises view building from show commands: a layout fetched by name, its modifier filling a
 * view from an intent extra, a list bound by the root tag to the file cache, and set.adapter
 * commands binding a list to SQL rows through a named row layout or the default one. logToDatabase
 * is switched on so logMessage writes the rows the list reads, and switched off in finally so
 * other tests are unaffected. The server's request record is compared before and after to prove no
 * fetch was made.
 */
package com.ez08.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.PageHandlers;

/** Views from intents: a layout by name, its modifier, its root tag's chain, SQL-backed lists. */
@RunWith(RobolectricTestRunner.class)
public class ViewCreatorTest extends ServerTest {

	/** The texts of each row the list's adapter makes. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Builds each row view afresh from the adapter, with no recycled view, and joins its texts
		// with spaces.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(String.join(" ", Screen.texts(list.getAdapter().getView(i, null, list))));
		}
		return out;
	}

	@Test
	public void layoutsBindTheirDataAndLists() throws Exception {
		EzApp.logToDatabase = true;
		int start = PageHandlers.asked.size();
		try {
			SMActivity a = Screen.home("reader", "estar123");
			// the root's tag lists the file cache (sql, map as String[], the default row)
			Pages.show(a, Pages.layout("fw_files.xml", "文件").putExtra("modifier", "fw_heading~setText~$Pheading")
					.putExtra("heading", "缓存文件"), "fw_heading");
			assertEquals("缓存文件", Pages.text(a, "fw_heading"));
			ListView list = (ListView) Pages.view(a, "ez_list");
			// The page's own layout is cached by the time it shows, so its name is one of the
			// rows.
			assertTrue(rows(list).contains("fw_files.xml"));

			// table + columns, map as a ';' string, a row layout fetched first
			EzApp.logMessage("fw", "甲");
			EzApp.logMessage("fw", "乙");
			Pages.push(new Intent("ez08.show.set.adapter").putExtra("table", "ezlog")
					.putExtra("columns", new String[] { "tag", "info" }).putExtra("orderby", "_id")
					.putExtra("map", "tag:fw_tag;info:fw_info").putExtra("item_layout", "fw_log_item.xml"));
			// Expects exactly the two lines logged above, in _id order, each row joining tag and
			// info.
			Screen.waitFor("log rows", () -> ((ListView) Pages.view(a, "ez_list")).getAdapter().getCount() == 2);
			assertEquals("[fw 甲, fw 乙]", rows((ListView) Pages.view(a, "ez_list")).toString());

			// no row layout named: the default one, nothing asked of the server
			int asked = PageHandlers.asked.size();
			Pages.push(new Intent("ez08.show.set.adapter").putExtra("sql", "select _id, info from ezlog where info = '乙'")
					.putExtra("map", new String[] { "info:ez_text" }));
			Screen.waitFor("one row", () -> ((ListView) Pages.view(a, "ez_list")).getAdapter().getCount() == 1);
			assertEquals("[乙]", rows((ListView) Pages.view(a, "ez_list")).toString());
			assertEquals(asked, PageHandlers.asked.size());
			// None of the requests made since this test began may be for the string null.
			assertFalse(PageHandlers.asked.subList(start, PageHandlers.asked.size()).contains("null"));
		} finally {
			EzApp.logToDatabase = false;
		}
	}
}
