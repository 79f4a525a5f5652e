/*
 * Answers a release-to-refresh by starting a new thread for RefreshRunnable, so onRefresh returns
 * at once.
 */
package com.ez08.estar.control;

final class ThreadRefresher implements RefreshListener{
	final PullRefreshListView list;

	ThreadRefresher(PullRefreshListView list) {
		this.list = list;
	}

	@Override
	public final void onRefresh() {
		new Thread(new RefreshRunnable(this)).start();
	}

}
