/*
 * Gesture callbacks for the pull list that react to nothing. Every boolean callback returns false,
 * so no gesture is claimed, and the long-press and show-press callbacks are empty.
 */
package com.ez08.support.control;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class PullListGestureListener extends GestureDetector.SimpleOnGestureListener {

    final PullListView listView;

    PullListGestureListener(PullListView listView) {
        this.listView = listView;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // Returning false from onDown tells the detector there is no interest in a gesture
        // starting here.
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onScroll(MotionEvent start, MotionEvent end, float vx, float vy) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
