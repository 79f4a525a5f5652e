/*
 * Each pull-to-refresh starts a new thread running PushRefreshRunnable for the owning
 * PushListView.
 */
package com.ez08.estar.control;

/**
 * 下拉刷新回调函数
 */
final class RefreshTrigger implements RefreshCallback {

	final PushListView owner;
	
	RefreshTrigger(PushListView owner) {
		this.owner = owner;
	}
	
	public final void refresh() {
		new Thread(new PushRefreshRunnable(this)).start();
	}
	
}
