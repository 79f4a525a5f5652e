/*
 * Exercises EzListView bound to cs_table rows whose personCid is "bulletin". Bulletins are
 * published through the stub server and awaited in EzApp.database before bulletin_list.xml is
 * shown. The tests then drive pull-to-refresh, the footer's load-more, long-press delete, taps and
 * the empty view. rows reads the adapter's count and row reads the msg column at a cursor
 * position, while stored counts the table directly. Assertions can therefore tell what is stored
 * apart from what the list has loaded. Touches use y relative to the list.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ez08.estar.LoggedInApp;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ControlHandlers;

/** The bulletins list (cs_table rows): pull-down, more, refresh broadcast, tap, long press, empty. */
@RunWith(RobolectricTestRunner.class)
public class EzListViewTest extends ServerTest {

	/**
	 * Assumes the adapter exists; callers check list.adapter != null where it may not be set yet.
	 */
	static int rows(EzListView list) {
		return list.adapter.getCount();
	}

	static int stored() {
		// Counts every stored bulletin regardless of what the list shows; the cursor is closed to
		// release the query.
		Cursor c = EzApp.database.rawQuery("SELECT _id FROM cs_table WHERE personCid = ?", new String[] { "bulletin" });
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The text of a row, newest first. */
	static String row(EzListView list, int i) {
		Cursor c = list.adapter.getCursor();
		c.moveToPosition(i);
		return c.getString(c.getColumnIndex("msg"));
	}

	@Test
	public void bulletinsPullMoreOpenAndDelete() throws Exception {
		SMActivity a = Controls.start();
		LoggedInApp.login("13800000001", "123456");
		ControlHandlers.publish(server, "10001", 2);
		ControlHandlers.publish(server, "10001", 3);
		// Both bulletins must be stored before the list opens, or its first query would see fewer
		// than two.
		Screen.waitFor("bulletins stored", () -> stored() == 2);
		EzListView list = Controls.show(a, Controls.layout("bulletin_list.xml"), EzListView.class);
		Screen.waitFor("two rows", () -> list.adapter != null && rows(list) == 2);
		ListView rowsView = (ListView) list.listView;
		// Child 0 is the pull header, so child 1 shows cursor row 0, while row(list, 1) reads the
		// second cursor row.
		assertEquals("图书馆新馆开放", Screen.texts(rowsView.getChildAt(1)).get(0));
		assertEquals("地铁三号线延长运营", row(list, 1));

		// pull down past the header and let go: headerIntent, then 获取了2条数据！
		rowsView.setSelection(0);
		Screen.settle(50);
		Controls.touch(rowsView, MotionEvent.ACTION_DOWN, 20);
		// Moves at 40, 80, 120, 160 and 200, 180 pixels below the down at 20, far enough for the
		// header to reach its release text.
		for (int y = 40; y <= 200; y += 40) {
			Controls.touch(rowsView, MotionEvent.ACTION_MOVE, y);
		}
		assertTrue(Screen.texts(list.headerView).contains("释放可更新..."));
		Controls.touch(rowsView, MotionEvent.ACTION_UP, 200);
		// The two newer rows join the two already shown, giving 4, and the newest is now cursor
		// row 0.
		Screen.waitFor("newer rows", () -> rows(list) == 4);
		assertEquals("获取了2条数据！", ShadowToast.getTextOfLatestToast());
		assertEquals("全市迎来首场降雪", row(list, 0));
		Screen.waitFor("header back", () -> list.pullOffset == 0);

		// the footer asks for older ones until there are none
		list.footerView.performClick();
		Screen.waitFor("older row", () -> rows(list) == 5);
		list.footerView.performClick();
		Screen.waitFor("no more", () -> "没有更多数据！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, rows(list));
		assertEquals("冬季供暖今日开始", row(list, 4));

		// a long press deletes its row; the first press after a drag is swallowed
		rowsView.getOnItemLongClickListener().onItemLongClick(rowsView, null, 1, rowsView.getItemIdAtPosition(1));
		Screen.settle(100);
		assertFalse(Screen.dialogTexts().contains("要删除这条数据吗？"));
		rowsView.getOnItemLongClickListener().onItemLongClick(rowsView, null, 1, rowsView.getItemIdAtPosition(1));
		Screen.waitFor("delete dialog", () -> Screen.dialogTexts().contains("要删除这条数据吗？"));
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		Screen.waitFor("row deleted", () -> rows(list) == 4);
		// Position 1 counts the header, so the deleted row was the newest one and the next row
		// moves up to row 0.
		assertEquals("元旦假期安排公布", row(list, 0));

		// a tap opens the row's text
		rowsView.performItemClick(null, 1, rowsView.getItemIdAtPosition(1));
		Screen.waitFor("detail", () -> Screen.texts(Screen.page(a)).contains("元旦假期安排公布"));
	}

	@Test
	public void noRowsShowsTheEmptyView() throws Exception {
		SMActivity a = Controls.start();
		LoggedInApp.login("13800000001", "123456");
		EzListView list = Controls.show(a, Controls.layout("bulletin_list.xml"), EzListView.class);
		Screen.waitFor("empty view", () -> list.findViewById(ViewIds.EMPTY_VIEW).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.listView.getVisibility());
		assertTrue(Screen.texts(list).contains("暂无数据"));
		// a refresh brings rows, shown in place of the empty view; the footer stays single
		list.refreshData();
		Screen.waitFor("rows", () -> rows(list) == 2);
		assertEquals(View.VISIBLE, list.listView.getVisibility());
		assertEquals(View.GONE, list.findViewById(ViewIds.EMPTY_VIEW).getVisibility());
		assertEquals(1, ((ListView) list.listView).getFooterViewsCount());
	}

	/** A drag scrolls the list; the tap after it opens the row's page (itemIntent TABLE_link). */
	@Test
	public void tapAfterADragOpensTheRow() throws Exception {
		SMActivity a = Controls.start();
		// The sql extra replaces the list's query: a recursive CTE yields 20 rows with _id and msg
		// 1 to 20, time 0, and a link column that itemIntent TABLE_link opens on tap.
		ListView rowsView = (ListView) Controls.show(a, Controls.layout("bulletin_list.xml").putExtra("itemIntent", "TABLE_link")
				.putExtra("sql", "WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 20)"
						+ " SELECT i AS _id, i AS msg, 0 AS time, 'layout:page_sports.xml' AS link FROM n"), EzListView.class).listView;
		Screen.waitFor("rows", () -> rowsView.getChildCount() > 3);
		// Drags upward from 300 to 100 in 40-pixel steps to scroll the list; the tap that follows
		// must not count as part of the drag.
		Controls.touch(rowsView, MotionEvent.ACTION_DOWN, 300);
		for (int y = 260; y >= 100; y -= 40)
			Controls.touch(rowsView, MotionEvent.ACTION_MOVE, y);
		Controls.touch(rowsView, MotionEvent.ACTION_UP, 100);
		// Five pixels inside the third visible child, so the tap lands on a row after the scroll.
		int y = rowsView.getChildAt(2).getTop() + 5;
		Controls.touch(rowsView, MotionEvent.ACTION_DOWN, y);
		Controls.touch(rowsView, MotionEvent.ACTION_UP, y);
		Screen.waitFor("row page", () -> Screen.texts(Screen.page(a)).contains("体育快讯"));
	}
}
