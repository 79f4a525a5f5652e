/*
 * Checks PullListView's overscroll. A drag beyond the top or the bottom moves the content by half
 * the finger's travel and springs back when released. Touches during the spring-back are consumed,
 * and a long press on a row still reaches the list's listener. Controls.touch feeds events with
 * only a y coordinate.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pull list follows a drag past its top or bottom and bounces back; touches wait meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class PullListViewTest extends ServerTest {

	@Test
	public void dragAtTopAndBottomBouncesBack() throws Exception {
		SMActivity a = Controls.start();
		PullListView list = (PullListView) Controls.show(a, Controls.layout("pull_list.xml"), "ez_list");
		Screen.waitFor("rows", () -> list.getAdapter() != null && list.getChildCount() == 3);
		assertEquals("第一行", Screen.texts(list.getChildAt(0)).get(0));

		// down at the top: half the finger's way
		Controls.touch(list, MotionEvent.ACTION_DOWN, 20);
		// After a down at 20 the finger moves to 60, 100 and 140, a travel of 120. Half of that
		// gives pullOffset 60, and the content scrolls to -60, above its top.
		for (int y = 60; y <= 140; y += 40) {
			Controls.touch(list, MotionEvent.ACTION_MOVE, y);
		}
		assertEquals(60, list.pullOffset);
		assertEquals(-60, list.getScrollY());
		Controls.touch(list, MotionEvent.ACTION_UP, 140);
		// bouncing stays true until the animation ends, so the test must wait before it can read a
		// scroll of 0.
		assertTrue(list.bouncing);
		// a touch while it bounces back is swallowed
		assertTrue(Controls.touch(list, MotionEvent.ACTION_MOVE, 300));
		Screen.waitFor("back at rest", () -> !list.bouncing);
		assertEquals(0, list.getScrollY());

		// up at the bottom
		Controls.touch(list, MotionEvent.ACTION_DOWN, 300);
		// After a down at 300 the finger moves to 260, 220 and 180, which is 120 upward, so
		// pullOffset is -60.
		for (int y = 260; y >= 180; y -= 40) {
			Controls.touch(list, MotionEvent.ACTION_MOVE, y);
		}
		assertEquals(-60, list.pullOffset);
		Controls.touch(list, MotionEvent.ACTION_UP, 180);
		Screen.waitFor("back at rest", () -> !list.bouncing);
		assertEquals(0, list.getScrollY());

		// a long press on a row reaches the list
		int[] pressed = { -1 };
		list.setOnItemLongClickListener((parent, row, position, id) -> {
			pressed[0] = position;
			return true;
		});
		// The down lands 5 pixels into the second row, so it hits position 1. With no up, the
		// long-press timeout fires while waitFor lets time pass.
		int y = list.getChildAt(1).getTop() + 5;
		Controls.touch(list, MotionEvent.ACTION_DOWN, y);
		Screen.waitFor("long press", () -> pressed[0] == 1);
		Controls.touch(list, MotionEvent.ACTION_UP, y);
	}
}
