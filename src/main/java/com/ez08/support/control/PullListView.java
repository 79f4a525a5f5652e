/*
 * Tracks a finger dragged past the list's ends through package fields shared with helper objects.
 * The touch listener built in init calls applyTopPull and applyBottomPull with each y; these add
 * half the move to pullOffset and scroll the view by its negative. resetPull starts a 10 ms timer
 * whose task steps the offset back, and onPullResetFinished stops the timer and clears the flags.
 * The list keeps its own scroll listener and stores a caller's listener in userScrollListener
 * instead.
 */
package com.ez08.support.control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Timer;

/**
 * ListView whose content follows the finger past its top or bottom (half the distance) and
 * bounces back when released; touches are swallowed while it bounces. pullOffset > 0 is a pull
 * at the top, < 0 at the bottom; the bottom rests at -headerOffset.
 */
public class PullListView extends ListView {
	int pullOffset;
	int headerOffset;
	boolean bouncing;
	int prevTouchY;
	boolean topPulling, bottomPulling;
	int scrollState;
	boolean dragging;
	AbsListView.OnScrollListener userScrollListener;
	Handler handler = new PullListHandler(this);
	private Timer timer;

	public PullListView(Context context) {
		super(context);
		init();
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnTouchListener(new PullListTouchListener(this));
		// super is called because the overridden setOnScrollListener only stores the listener;
		// calling it here would leave the list without its internal scroll listener.
		super.setOnScrollListener(new PullListScrollListener(this));
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		userScrollListener = listener;
	}

	final void applyPullOffset(int offset) {
		// A positive offset moves the content down: offset 40 scrolls to y -40 and shows 40 px of
		// space above the first row.
		scrollTo(0, -offset);
	}

	static boolean applyTopPull(PullListView list, int y) {
		View first = list.getChildAt(0);
		// The list is at the top when row 0 is shown and its top edge is not above the list. A
		// list with no child also counts as at the top.
		boolean atTop = list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
		// A new pull starts only at the top with the finger moving down. Once a pull is under way,
		// any move continues it, including a move back up.
		if (!list.topPulling && !(atTop && y > list.prevTouchY))
			return false;
		// Integer division halves the move: a 15 px drag adds 7, and a -15 px drag subtracts 7.
		list.pullOffset += (y - list.prevTouchY) / 2;
		list.prevTouchY = y;
		// Dragging back past the start ends the pull at 0 instead of turning it into a bottom
		// pull.
		if (list.pullOffset <= 0) {
			list.pullOffset = 0;
			list.topPulling = false;
		} else {
			list.topPulling = true;
		}
		list.applyPullOffset(list.pullOffset);
		return list.topPulling;
	}

	static boolean applyBottomPull(PullListView list, int y) {
		View last = list.getChildAt(list.getChildCount() - 1);
		boolean atBottom = list.getLastVisiblePosition() == list.getCount() - 1
				&& (last == null || last.getBottom() <= list.getHeight());
		// This path records y even when no pull starts, so the next move is measured from here.
		if (!list.bottomPulling && !(atBottom && y < list.prevTouchY)) {
			list.prevTouchY = y;
			return false;
		}
		list.pullOffset += (y - list.prevTouchY) / 2;
		list.prevTouchY = y;
		// Clamps at 0 from below, mirroring the top case, so a bottom pull only ever holds a
		// negative offset.
		if (list.pullOffset >= 0) {
			list.pullOffset = 0;
			list.bottomPulling = false;
		} else {
			list.bottomPulling = true;
		}
		list.applyPullOffset(list.pullOffset);
		return list.bottomPulling;
	}

	/** Bounces back in steps every 10 ms. */
	static void resetPull(PullListView list) {
		list.bouncing = true;
		list.timer = new Timer();
		// The task runs at once, then every 10 ms on the Timer's own thread.
		list.timer.schedule(new PullListTimerTask(list), 0, 10);
	}

	static void onPullResetFinished(PullListView list) {
		// Cancels and drops the timer so resetPull can start a new one. The flags are cleared so
		// the next drag starts afresh.
		if (list.timer != null)
			list.timer.cancel();
		list.timer = null;
		list.topPulling = false;
		list.bottomPulling = false;
		list.bouncing = false;
	}
}
