/*
 * Scroll listener for the pull-to-refresh list. It forwards scroll positions so the list can track
 * its first visible row. When scrolling stops with the last row (header and footer included) in
 * view, it starts a new refresh.
 */
package com.ez08.estar.control;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
	final PullToRefreshListView listView;

	ListScrollListener(PullToRefreshListView listView) {
		this.listView = listView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("###scrollState:"+scrollState);
		
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			System.out.println("view.getLastVisiblePosition():" + view.getLastVisiblePosition());
			System.out.println("view.getCount() - 1:" + (view.getCount() - 1));

			// getCount includes the header and footer, so with 3 articles the count is 5 and the
			// check passes once position 4, the footer, is visible. A list that fits on screen
			// passes on every stop.
			if(view.getLastVisiblePosition() == view.getCount() - 1) {
				listView.refresh();
			}
		}
	}
}
