/*
 * Forwards scroll events to the list's optional outer listener, then manages the pull-to-refresh
 * header. During a fling it keeps the header hidden, and it drops the footer when the list holds
 * only two items. onScrollStateChanged records the state that onScroll reads on its next call.
 */
package com.ez08.support.control;

import android.widget.AbsListView;
import android.widget.ListView;

final class EzListViewScrollListener implements AbsListView.OnScrollListener {
	final EzListView listView;

	EzListViewScrollListener(EzListView lv) {
		this.listView = lv;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (listView.scrollListener != null) {
			listView.scrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
		// With a tail intent set, a total of two items removes the footer view from the list.
		if (totalItemCount == 2) {
			if (listView.tailIntentName != null
					&& (listView.listView instanceof ListView)) {
				((ListView) listView.listView).removeFooterView(listView.footerView);
			}
		}
		// The header is left alone while the list is pulled down, or when every item fits on
		// screen.
		if (listView.pullOffset > 0) {
			return;
		}
		if (visibleItemCount == totalItemCount) {
			return;
		}

		// A fling that reaches row 0 jumps to row 1. hidingHeader keeps that going until scrolling
		// turns idle.
		if ((listView.lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				&& (firstVisibleItem == 0)
				&& (listView.refreshState != EzListView.REFRESH_STATE_ON)
				&& (listView.headerIntentName != null)) {
			listView.listView.setSelection(1);
			listView.hidingHeader = true;
		} else if (listView.hidingHeader
				&& (listView.lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				&& (listView.headerIntentName != null)) {
			listView.listView.setSelection(1);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listView.scrollListener != null) {
			listView.scrollListener.onScrollStateChanged(view, scrollState);
		}
		// lastScrollState keeps the last scroll state. Going idle clears hidingHeader.
		listView.lastScrollState = scrollState;
		if (listView.lastScrollState
				 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			listView.hidingHeader = false;
		}
	}
}
