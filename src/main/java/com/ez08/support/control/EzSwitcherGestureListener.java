/*
 * Turns horizontal flings on an EzSwitcher into page changes on its gallery, wrapping at both
 * ends. It records the fling direction in mode, which EzSwitcherItemSelectedListener reads to pick
 * the flip direction. No gesture is reported as consumed except the initial down.
 */
package com.ez08.support.control;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class EzSwitcherGestureListener extends GestureDetector.SimpleOnGestureListener {
	final EzSwitcher switcher;
	
	EzSwitcherGestureListener(EzSwitcher switcher){
		this.switcher = switcher;
	}
	/**
	 * Returning true claims the touch sequence, so the detector goes on to see the later fling.
	 */
	public final boolean onDown(MotionEvent e){
		return true;
	}
	
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
			final float velocityY) {
		if (e1 != null && e2 != null) {
			// A fling counts only with more than 100 px of travel and more than 1600 px/s of
			// horizontal speed. For example, a left swipe from x 400 to 250 at 2000 px/s selects
			// the next page, and from the last page it selects page 0.
			if (e1.getX() - e2.getX() > 100.0f
					&& Math.abs(velocityX) > 1600.0f) {
				final int selected = this.switcher.selected + 1;
				if (selected < this.switcher.adapter.getCount()) {
					this.switcher.gallery.setSelection(selected);
				}
				else {
					this.switcher.gallery.setSelection(0);
				}
				// LIGHT marks a left swipe to the next page; RIGHT marks a right swipe to the
				// previous one.
				this.switcher.mode = SwitcherDirection.LIGHT;
			}
			else if (e2.getX() - e1.getX() > 100.0f
					&& Math.abs(velocityX) > 1600.0f) {
				final int selected = this.switcher.selected - 1;
				if (selected < 0) {
					this.switcher.gallery.setSelection(this.switcher.adapter.getCount() - 1);
				}
				else {
					this.switcher.gallery.setSelection(selected);
				}
				this.switcher.mode = SwitcherDirection.RIGHT;
			}
		}
		// false is returned even when the page changed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	
	}
	public final boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			final float distanceX, final float distanceY) {
		return false;
	}
	public void onShowPress(final MotionEvent e) {
	}
	public final boolean onSingleTapUp(final MotionEvent e) {
		return false;
	}
}
