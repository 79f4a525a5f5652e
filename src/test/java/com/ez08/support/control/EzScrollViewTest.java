/*
 * Tests the rubber-band stretch of EzScrollView and the snap of EzFrame over a header, using
 * synthetic touches. Both views apply their offset as the top margin of the moved view, which the
 * tests read along with the offset fields. Each test first waits for layout to give real heights,
 * because before that a drag has nothing to move.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scroll view's rubber band and the drag frame that snaps open over its header. */
@RunWith(RobolectricTestRunner.class)
public class EzScrollViewTest extends ServerTest {

	/**
	 * Reading the margin checks the applied layout as well as the offset field.
	 */
	static int top(android.view.View v) {
		return ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin;
	}

	@Test
	public void scrollViewStretchesPastTheTopAndComesBack() throws Exception {
		SMActivity a = Controls.start();
		EzScrollView s = Controls.show(a, Controls.layout("ez_scroll.xml"), EzScrollView.class);
		Screen.waitFor("laid out", () -> s.getChildAt(0).getHeight() > 0);
		Controls.touch(s, MotionEvent.ACTION_DOWN, 50);
		Controls.touch(s, MotionEvent.ACTION_MOVE, 60);
		Controls.touch(s, MotionEvent.ACTION_MOVE, 130);
		// The finger travels 80 from the down at 50 and the stretch reads 70 (130 - 60); this pins
		// the mapping from drag to offset.
		assertEquals(70, s.offset);
		assertEquals(70, top(s.getChildAt(0)));
		Controls.touch(s, MotionEvent.ACTION_UP, 130);
		Screen.waitFor("back", () -> s.offset == 0);
		assertEquals(0, top(s.getChildAt(0)));
	}

	@Test
	public void frameSnapsOpenOverItsHeaderAndShut() throws Exception {
		SMActivity a = Controls.start();
		EzFrame f = (EzFrame) Controls.show(a, Controls.layout("ez_frame.xml"), "ez_frame");
		// The header is a sibling found through the frame's parent, not a child of the frame.
		android.view.View headerView = ((ViewGroup) f.getParent()).findViewById(ViewIds.HEADER_VIEW);
		Screen.waitFor("header laid out", () -> headerView.getHeight() > 0 && f.getHeight() > 0);
		int header = headerView.getHeight();
		// dragged up past the header: it stays open at the header's height
		Controls.touch(f, MotionEvent.ACTION_DOWN, 300);
		// Drags 40 pixels beyond the header's height upward, past the point where the frame stays
		// open.
		Controls.touch(f, MotionEvent.ACTION_MOVE, 300 - header - 40);
		Controls.touch(f, MotionEvent.ACTION_UP, 300 - header - 40);
		Screen.waitFor("open", () -> f.offsetY == -header);
		assertEquals(-header, top(f));
		// a short drag shuts it
		Controls.touch(f, MotionEvent.ACTION_DOWN, 300);
		// A 10-pixel drag from the open state is enough to shut it back to 0.
		Controls.touch(f, MotionEvent.ACTION_MOVE, 290);
		Controls.touch(f, MotionEvent.ACTION_UP, 290);
		Screen.waitFor("shut", () -> f.offsetY == 0);
		assertEquals(0, top(f));
	}
}
