package com.ez08.estar.control;

final class PushRefreshRunnable  implements Runnable {
	
	final RefreshTrigger owner;

	PushRefreshRunnable(RefreshTrigger owner) {
		this.owner = owner;
	}
	
	public final void run() {
		// Any exception is printed and dropped, so a failed refresh ends the thread quietly.
		try {
			
			System.out.println("下拉刷新的￥￥￥￥￥");
			this.owner.owner.requestArticleList();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
}
