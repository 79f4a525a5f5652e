/*
 * Implements Refreshable by starting a new thread for each refresh call, so the owner's refresh
 * runs off the calling thread.
 */
package com.ez08.estar.control;

final class CollectionRefreshCallback implements Refreshable {
	final PullToRefreshListView owner;

	CollectionRefreshCallback(PullToRefreshListView owner) {
		this.owner = owner;
	}
	
	/**
	 * 进行刷新,使用线程进行刷新
	 */
	@Override
	public final void refresh() {
		new Thread(new CollectionRefreshRunnable(this)).start();
	}
	
}
