/*
 * Pager that passes non-move touches straight to its first child and turns a short, nearly still
 * touch into a tap. A tap opens the current page's entry from setItems through the listener given
 * to setOnTapListener.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);

	}

	PullRefreshListView tapListener;

	public final void setOnTapListener(PullRefreshListView listener) {
		this.tapListener = listener;

	}

	long downTime;
	long upTime;
	int downX;
	int upX;

	List items;

	public final void setItems(List items) {
		this.items = items;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Move events are always intercepted so that swipes reach this pager; for any other event,
		// the first child's onTouchEvent result decides.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}

		return super.getChildAt(0).onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downTime = System.currentTimeMillis();
			downX = (int) event.getX();
			break;

		case MotionEvent.ACTION_UP:

			upX = (int) event.getX();
			upTime = System.currentTimeMillis();

			// A tap needs under 20 px of horizontal travel and under 200 ms: down at x=100 and up
			// at x=112 after 150 ms opens the article, while 25 px or 250 ms does not.
			if (Math.abs(upX - downX) < 20) {

				if (upTime - downTime < 200) {

					tapListener.openArticle(((View) this.items
							.get(getCurrentItem())));
				}
			}
			break;

		}
		return super.onTouchEvent(event);
	}
}
