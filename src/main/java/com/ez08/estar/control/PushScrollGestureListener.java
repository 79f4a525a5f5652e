package com.ez08.estar.control;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 手势监听
 */
final class PushScrollGestureListener  extends GestureDetector.SimpleOnGestureListener{

	final PushListView owner;
	
	PushScrollGestureListener(PushListView owner) {
		this.owner = owner;
	}
	
	/**
	 * 手指在屏幕上滑动时
	 */
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
		// Claims the gesture when vertical movement is at least the horizontal movement, so ties
		// count as vertical.
		if (Math.abs(distanceY) >= Math.abs(distanceX)) {// 竖直方向大于水平方向
			return true;
		}

		return false;
	}

}
