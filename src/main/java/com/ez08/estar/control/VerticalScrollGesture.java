/*
 * A gesture listener that treats a scroll as handled only when its vertical step is at least as
 * large as its horizontal one.
 */
package com.ez08.estar.control;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class VerticalScrollGesture extends GestureDetector.SimpleOnGestureListener {
	final PullToRefreshListView owner;
	
	VerticalScrollGesture(PullToRefreshListView owner) {
		this.owner = owner;
	}
	@Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // dx 3, dy -5 returns true; dx 6, dy 2 returns false; equal sizes count as vertical.
        return Math.abs(distanceY) >= Math.abs(distanceX);
    }
}
