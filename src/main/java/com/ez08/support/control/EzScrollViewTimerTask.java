/*
 * Drives EzScrollViewHandler: while the offset is non-zero, each run posts message 4992 to the
 * view's handler, and the task cancels itself once the offset is zero.
 */
package com.ez08.support.control;

import java.util.TimerTask;

final class EzScrollViewTimerTask extends TimerTask {
	final EzScrollView scrollView;
	
	EzScrollViewTimerTask(EzScrollView scrollView){
		this.scrollView = scrollView;
	}
	public final void run(){
		if (this.scrollView.offset == 0) {
			this.cancel();
		}
		else {
			this.scrollView.handler.obtainMessage(4992, -1, -1).sendToTarget();
		}
	}
}
