/*
 * Opens an info detail page after a login. The first open fetches the item and its comments from
 * the server. A later open reads them back from the local database, ignoring later server edits
 * and comments stored under another info id. The test also checks that two buttons switch the
 * content's text size and that the page drops its update receiver once it is removed from its
 * parent. open shows the layout and waits until a new SampleInfoPage has replaced the page before
 * it.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An info page: fetched once with its comments, then read from the database; the text size. */
@RunWith(RobolectricTestRunner.class)
public class SampleInfoPageTest extends ServerTest {

	static SampleInfoPage open(SMActivity a) throws Exception {
		// The previous page is remembered so the wait cannot end on an older SampleInfoPage still
		// on screen.
		Object before = Screen.page(a);
		Session.show("info_detail.xml", new Intent());
		Screen.waitFor("info page", () -> Screen.page(a) != before && Screen.page(a) instanceof SampleInfoPage);
		return (SampleInfoPage) Screen.page(a);
	}

	@Test
	public void fetchedThenStoredWithItsCommentsAndTextSize() throws Exception {
		SMActivity a = Session.start("13800000001", "123456");
		SampleInfoPage page = open(a);
		Screen.waitFor("detail", () -> Screen.texts(page).contains("新能源汽车下乡活动启动"));
		assertTrue(Screen.texts(page).containsAll(java.util.Arrays.asList("铱星网", "补贴力度超出预期", "分析师乙")));
		// The loading view is hidden once the detail is shown.
		assertEquals(View.GONE, page.findViewById(R.id.loadingView).getVisibility());
		TextView content = (TextView) page.findViewById(R.id.contentText);
		assertTrue(content.getText().toString().startsWith("今年的新能源汽车下乡活动"));

		// another info's comment in the same table
		ContentValues other = new ContentValues();
		other.put("infoid", "n1002");
		other.put("analyst", "分析师丙");
		other.put("comment", "别的资讯");
		other.put("time", System.currentTimeMillis());
		EzApp.database.insert("info_comment", null, other);
		// The title changes only on the server, so a second open that still shows the old title
		// proves the page read local storage.
		server.data.getJSONObject("companies").getJSONArray("infos").getJSONObject(0).put("title", "改过的标题");

		SampleInfoPage stored = open(a);
		// A fixed settle is used here instead of waitFor, because the check is that nothing
		// changes.
		Screen.settle(300);
		assertTrue(Screen.texts(stored).contains("新能源汽车下乡活动启动"));
		assertFalse(Screen.texts(stored).contains("改过的标题"));
		// The count is two because only this info's comments are listed; the row inserted for
		// another info id is filtered out.
		assertEquals(2, ((android.view.ViewGroup) stored.findViewById(R.id.commentList)).getChildCount());
		assertFalse(Screen.texts(stored).contains("别的资讯"));

		// Text sizes are given in sp, so getTextSize is compared with sp times scaledDensity: 22
		// sp after the first button and 14 after the second.
		float density = a.getResources().getDisplayMetrics().scaledDensity;
		stored.findViewById(R.id.shareButton).performClick();
		assertEquals(22 * density, ((TextView) stored.findViewById(R.id.contentText)).getTextSize(), 0.01);
		stored.findViewById(R.id.subscribeButton).performClick();
		assertEquals(14 * density, ((TextView) stored.findViewById(R.id.contentText)).getTextSize(), 0.01);
	}

	@Test
	public void aRemovedPageNoLongerListens() throws Exception {
		SMActivity a = Session.start("13800000001", "123456");
		SampleInfoPage page = open(a);
		Screen.waitFor("detail", () -> Screen.texts(page).contains("铱星网"));
		assertTrue(listening(a));
		((android.view.ViewGroup) page.getParent()).removeView(page);
		// Removing the page from its parent is enough to unregister its receiver.
		assertFalse(listening(a));
	}

	static boolean listening(SMActivity a) {
		// Asks Robolectric's shadow application which registered receivers match the update
		// action, and looks for a SampleInfoReceiver among them.
		return shadowOf(a.getApplication()).getReceiversForIntent(new Intent("ez08.info.detail.update")).stream()
				.anyMatch(r -> r instanceof SampleInfoReceiver);
	}
}
