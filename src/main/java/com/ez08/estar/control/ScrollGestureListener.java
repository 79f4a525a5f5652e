package com.ez08.estar.control;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

	final PullRefreshListView owner;
	
	
	ScrollGestureListener(PullRefreshListView owner) {
		this.owner = owner;
	}


	@Override
	public final boolean onScroll(MotionEvent motionevent,
			MotionEvent motionevent1, float f, float yValue) {
		// A scroll counts as vertical when its y distance is at least its x distance, so ties
		// count as vertical.
		return Math.abs(yValue) >= Math.abs(f);
	}
	
}
