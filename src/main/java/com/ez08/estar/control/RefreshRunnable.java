/*
 * Background body for a pull refresh: it re-requests the list's channel, and any exception is
 * printed and then dropped.
 */
package com.ez08.estar.control;

final class RefreshRunnable implements Runnable{
	final ThreadRefresher refresher;

	RefreshRunnable(ThreadRefresher refresher) {
		this.refresher = refresher;
	}

	@Override
	public final void run() {
		try{
			System.out.println("下拉刷新的￥￥￥￥￥");
			refresher.list.refreshArticles();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
