/*
 * Lets the owning list's gesture detector count a scroll as handled only when vertical movement is
 * at least as large as horizontal movement. For example, dy 10 and dx 4 returns true, dx 12 and dy
 * 10 returns false, and equal values count as vertical.
 */
package com.ez08.estar.control;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

	final PullRefreshListView owner;
	
	
	ScrollGestureListener(PullRefreshListView owner) {
		this.owner = owner;
	}


	@Override
	public final boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		return Math.abs(distanceY) >= Math.abs(distanceX);
	}
	
}
