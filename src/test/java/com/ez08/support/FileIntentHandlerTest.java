/*
 * Checks the app's file cache against the stub server in one running scenario. A layout named by a
 * show command but not yet held is fetched, stored and drawn, and a command pushed meanwhile is
 * held back until it arrives. A file the server pushes is stored and later shown without a new
 * request, and a file nobody holds leaves the current page in place. A server request for files
 * gets one upload per name. The steps share the activity, the data store and the server's static
 * request and upload records, so they must run in this order.
 */
package com.ez08.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.PageHandlers;

/** The file cache: missing files asked of the server, stored from its updates, served to it. */
@RunWith(RobolectricTestRunner.class)
public class FileIntentHandlerTest extends ServerTest {

	/**
	 * Reads the entry twice rather than holding it; returns null when the data store has no entry
	 * under that name, otherwise its raw content bytes.
	 */
	static byte[] cached(String name) {
		return EzApp.instance.dataStore.getEntry(name) == null ? null : EzApp.instance.dataStore.getEntry(name).content;
	}

	@Test
	public void missingFilesAreFetchedStoredAndServed() throws Exception {
		// the server's record of the files sent to it outlives each test
		Map<String, byte[]> earlier = new HashMap<String, byte[]>(PageHandlers.received);
		SMActivity a = Screen.home("reader", "estar123");
		// the layout is fetched; the command sent meanwhile waits for it, the image its building binds comes after it
		Pages.push(Pages.layout("fw_notes.xml", "笔记").putExtra("modifier", "fw_image~setImg~images/news12.png"));
		Pages.push(new Intent("ez08.show.set.text").putExtra("tag", "fw_text").putExtra("text", "已更新"));
		Screen.waitFor("the page with the held-back text and its image", () -> Pages.view(a, "fw_text") != null
				&& "已更新".equals(Pages.text(a, "fw_text")) && ((ImageView) Pages.view(a, "fw_image")).getDrawable() != null);
		assertEquals("笔记", Pages.title(a));
		assertArrayEquals(PageHandlers.file(server, "fw_notes.xml"), cached("fw_notes.xml"));

		// a file the server pushes is stored, and shows without asking
		server.push(null, PageHandlers.fileUpdate(server, "fw_actions.xml"));
		Screen.waitFor("stored", () -> cached("fw_actions.xml") != null);
		// The request count is taken after the file is stored, so an unchanged count after showing
		// proves the layout came from the cache.
		int asked = PageHandlers.asked.size();
		Pages.show(a, Pages.layout("fw_actions.xml", "操作"), "fw_result");
		assertEquals(asked, PageHandlers.asked.size());

		// a file nobody holds: the page stays
		Pages.push(Pages.layout("fw_missing.xml", "无"));
		Screen.waitFor("error", () -> "布局文件错误，无法创建界面".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Pages.view(a, "fw_result") != null);
		// The failed build must also leave PageNavigator.busy false, not only the old page on
		// screen.
		assertFalse(PageNavigator.busy);

		// the server asks the app for files: one reply per file, each under its own name
		server.push(null, new Intent("ez08.file.get").putExtra("files", new String[] { "fw_notes.xml", "fw_actions.xml" }));
		// Compares arrays by reference: a new upload puts a new object in the map, so any
		// different object counts as sent in this test, even one whose bytes equal the earlier
		// upload's.
		Screen.waitFor("both sent", () -> PageHandlers.received.get("fw_notes.xml") != earlier.get("fw_notes.xml")
				&& PageHandlers.received.get("fw_actions.xml") != earlier.get("fw_actions.xml"));
		assertArrayEquals(cached("fw_actions.xml"), PageHandlers.received.get("fw_actions.xml"));
	}
}
