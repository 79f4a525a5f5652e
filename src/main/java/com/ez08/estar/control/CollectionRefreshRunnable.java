/*
 * Worker body that prints a marker line and then calls the owning list's refresh, printing the
 * stack trace of any exception so the thread does not die with it.
 */
package com.ez08.estar.control;

final class CollectionRefreshRunnable implements Runnable {
	final CollectionRefreshCallback callback;

	CollectionRefreshRunnable(CollectionRefreshCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 刷新收藏列表
	 */
	@Override
	public final void run() {
		try {
			System.out.println("下拉刷新的￥￥￥￥￥");
			callback.owner.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
