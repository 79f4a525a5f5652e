/*
 * Records which title a touch landed on, reading the index from the view's idtag tag. Touches
 * within 20 ms of the previous one are skipped.
 */
package com.dormelix.slidingmenu;

import android.view.MotionEvent;
import android.view.View;

import com.ez08.appname.app.R;

final class TitleTouchListener implements View.OnTouchListener {
	final Slid_TopTitle_layout titleLayout;

	TitleTouchListener(Slid_TopTitle_layout titleLayout) {
		this.titleLayout = titleLayout;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		long now = System.currentTimeMillis();
		// lastTouchTime updates on every touch, so a steady burst of touches less than 20 ms apart
		// keeps being skipped.
		if (now - this.titleLayout.lastTouchTime > 20L) {
			// The tag must be a numeric String, or parseInt throws NumberFormatException.
			int index = Integer.parseInt((String) view
					.getTag(R.id.idtag));
			titleLayout.touchedIndex = index;
		}
		titleLayout.lastTouchTime = now;
		// Returning false leaves the event for the view's other handlers.
		return false;
	}
}
