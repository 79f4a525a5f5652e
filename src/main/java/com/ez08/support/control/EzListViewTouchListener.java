/*
 * Drives the list's pull-to-refresh and overscroll by hand from raw touches. DOWN records the
 * start point and anchors. MOVE turns finger travel past the top or bottom edge into a pullOffset,
 * applies it as a margin and switches the header hint. UP either starts a refresh or hides the
 * header, then animates the offset home. All state lives on the EzListView and is shared with the
 * scroll, click and snap-back classes.
 */
package com.ez08.support.control;

import android.view.MotionEvent;
import android.view.View;

final class EzListViewTouchListener implements View.OnTouchListener {
	final EzListView listView;

	EzListViewTouchListener(EzListView lv) {
		this.listView = lv;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		// y is in screen coordinates, so it does not shift when margin changes move the view under
		// the finger.
		int y = loc[1] + (int) event.getY();
		// headerViewHeight holds the header height (0 without a header) and is the threshold the UP
		// branch compares the header bottom against.
		listView.headerViewHeight = 0;
		if (listView.headerView != null) {
			listView.headerViewHeight = listView.headerView.getHeight();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			listView.downY = y;
			// a new gesture: no drag yet, so its click is not swallowed
			listView.dragged = false;
			listView.fixListHeight();
			listView.lastY = y;
			// When already pushed up, the anchors are set so that y minus the anchor reproduces
			// the current offset. For example, y 500 with offset -30 gives anchor 530.
			if (listView.pullOffset < 0) {
				listView.bottomAnchor = y - listView.pullOffset;
				listView.topAnchor = y - listView.pullOffset;
			} else {
				listView.bottomAnchor = -1;
				listView.topAnchor = -1;
			}
			listView.pullReady = true;
			break;
		case MotionEvent.ACTION_UP:
			listView.downY = 0;
			if (!listView.isVerticalScrollBarEnabled()) {
				listView.setVerticalScrollBarEnabled(true);
			}
			// Releasing at the top with a header and no refresh running triggers a refresh if the
			// state is release-ready and the header is shown. Otherwise the pull hint returns and
			// row 1 is selected to hide the header.
			if ((listView.listView.getFirstVisiblePosition() == 0)
					&& (listView.refreshState != EzListView.REFRESH_STATE_ON)
					&& (listView.headerIntentName != null)) {
				boolean shouldRefresh = false;
				if (((listView.headerView.getBottom() >= listView.headerViewHeight) || (listView.headerView
						.getTop() >= 0))
						&& (listView.refreshState == EzListView.PULL_STATE_RELEASE)) {
					shouldRefresh = true;
				}
				if (shouldRefresh) {
					listView.refreshData();
				} else {
					if ((listView.headerView.getBottom() < listView.headerViewHeight)
							|| (listView.headerView.getTop() <= 0)) {
						listView.showPullHint();
						listView.listView.setSelection(1);
					}
				}
			}
			// Any remaining offset is animated back by startSnapBack, otherwise clearListHeight runs.
			if (listView.pullOffset != 0) {
				listView.startSnapBack();
			} else {
				listView.clearListHeight();
			}

			// -1 marks lastY and both anchors as unset for the next gesture.
			listView.lastY = -1;
			listView.topAnchor = -1;
			listView.bottomAnchor = -1;
			listView.pullReady = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// More than 20 px of travel sets dragged, which the click listeners use to swallow
			// the click that ends a drag.
			int diff = Math.abs(listView.downY - y);
			if (diff > 20) {
				listView.dragged = true;
			}
			// footerCount counts the extra list rows beyond the adapter's (footer, header), so the
			// bottom check below can tell when the last row is visible.
			int footerCount = 0;
			if (listView.footerView != null) {
				footerCount = 1;
			}
			if (listView.headerIntentName != null) {
				footerCount++;
			}
			// A MOVE with no prepared gesture sets up the same anchors that DOWN would.
			if (!listView.pullReady) {
				listView.fixListHeight();
				listView.lastY = y;
				if (listView.pullOffset < 0) {
					listView.bottomAnchor = y - listView.pullOffset;
					listView.topAnchor = y - listView.pullOffset;
				} else {
					listView.bottomAnchor = -1;
					listView.topAnchor = -1;
				}
				listView.pullReady = true;
			}
			if (listView.adapter == null || listView.adapter.getCount() == 0) {
				// without items the whole list follows the finger
				if (listView.topAnchor < 0) {
					listView.topAnchor = y;
				} else {
					listView.pullOffset = y - listView.topAnchor;
					listView.applyListMargin(listView.pullOffset);
				}
				return true;
			} else {
				// Top edge: the list shows row 0 and is not pushed up, or it is already pulled
				// down.
				if ((listView.listView.getFirstVisiblePosition() == 0 && listView.pullOffset >= 0)
						|| (listView.pullOffset > 0)) {
					View headView = listView.listView.getChildAt(0);
					int headTop = 0;
					if (headView != null) {
						headTop = headView.getTop();
					} else {
						return false;
					}
					// The top anchor is the y where the first row sat flush at the top, so the
					// offset counts only travel beyond that point.
					if (headTop == 0 && listView.topAnchor < 0) {
						if (listView.lastY == -1) {
							listView.topAnchor = y;
						} else {
							listView.topAnchor = listView.lastY;
						}
					}
					if (headTop >= 0 && y >= listView.topAnchor) {
						if (listView.topAnchor < 0) {
							listView.topAnchor = listView.lastY = y;
						}
						if (y != listView.lastY
								&& listView.topAnchor != -1) {
							// The offset is the distance below the anchor; for example, anchor 300
							// and y 380 give 80. Past 5 px the release hint shows, and at 0 or
							// less the pull hint shows.
							listView.pullOffset = y - listView.topAnchor;
							listView.applyListMargin(listView.pullOffset);
							if (listView.headerView != null) {
								if (listView.refreshState != EzListView.REFRESH_STATE_ON
										&& listView.pullOffset > 5) {
									listView.showReleaseHint();
								} else if (listView.refreshState != EzListView.REFRESH_STATE_ON
										&& listView.pullOffset <= 0) {
									listView.showPullHint();
								}
							}
						}
						listView.lastY = y;
						return true;
					} else if (y < listView.topAnchor) {
						listView.showPullHint();
						if (listView.pullOffset != 0) {
							listView.pullOffset = 0;
							listView.applyListMargin(listView.pullOffset);
						}
					}
				}

				// Bottom edge: the last adapter row is visible, allowing for the extra rows, or
				// the list is already pushed up.
				if ((listView.listView.getLastVisiblePosition() == listView.adapter
						.getCount() - 1 + footerCount)
						|| (listView.listView.getLastVisiblePosition() == listView.adapter
								.getCount()) || (listView.pullOffset < 0)) {
					View bottomView = listView.listView
							.getChildAt(listView.listView.getChildCount() - 1);
					int bottomBottom = 0;
					if (bottomView != null) {
						bottomBottom = bottomView.getBottom();
					} else {
						return false;
					}
					int height = listView.listView.getHeight();
					if (bottomBottom <= height && listView.bottomAnchor < 0) {
						if (listView.lastY == -1) {
							listView.bottomAnchor = y;
						} else {
							listView.bottomAnchor = listView.lastY;
						}
					}
					if (bottomBottom <= height && y <= listView.bottomAnchor) {
						if (y != listView.lastY
								&& listView.bottomAnchor != -1) {
							// The offset is negative here because y is above the bottom anchor;
							// for example, anchor 600 and y 540 give -60.
							listView.pullOffset = y - listView.bottomAnchor;
							listView.applyListMargin(listView.pullOffset);
						}
						listView.lastY = y;
						return true;
					} else if (y > listView.bottomAnchor) {
						if (listView.pullOffset != 0) {
							listView.pullOffset = 0;
							listView.bottomAnchor = -1;
							listView.applyListMargin(listView.pullOffset);
						}
					}
				}
				listView.lastY = y;
			}
			break;
		}
		// Events not consumed above still reach the list's own touch handling, so it scrolls
		// normally.
		return v.onTouchEvent(event);
	}
}
