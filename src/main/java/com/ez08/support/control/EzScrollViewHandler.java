/*
 * Eases an EzScrollView's offset back to zero by one step for each message 4992, which
 * EzScrollViewTimerTask posts on every tick. Each step is written back through setOffset.
 */
package com.ez08.support.control;

import android.os.Handler;
import android.os.Message;

final class EzScrollViewHandler extends Handler {
	final EzScrollView scrollView;
	
	EzScrollViewHandler(EzScrollView scrollView){
		this.scrollView = scrollView;
	}
	// Moves the offset step by step back towards zero.
	public final void handleMessage(final Message msg){
		if (msg.what == 4992) {
			if (this.scrollView.offset > 0) {
				// Larger offsets take larger steps. For example, 130 becomes 110, 90, 75, 60, 45
				// and 40, then drops by 5 to 20 and by 2 down to 0.
				if (this.scrollView.offset >= 100) {
					this.scrollView.offset -= 20;
				}
				else if (this.scrollView.offset >= 50) {
					this.scrollView.offset -= 15;
				}
				else if (this.scrollView.offset > 20) {
					this.scrollView.offset -= 5;
				}
				else {
					this.scrollView.offset -= 2;
				}
				// The clamp keeps the last step from crossing zero, so 1 minus 2 gives 0 rather
				// than -1.
				if (this.scrollView.offset < 0) {
					this.scrollView.offset = 0;
				}
			}
			else if (this.scrollView.offset < 0) {
				if (this.scrollView.offset <= -100) {
					this.scrollView.offset += 20;
				}
				else if (this.scrollView.offset <= -50) {
					this.scrollView.offset += 15;
				}
				else if (this.scrollView.offset < -20) {
					this.scrollView.offset += 5;
				}
				else {
					// Negative offsets from -20 to -1 rise by 1 per message, not by 2 as on the
					// positive side.
					++this.scrollView.offset;
				}
				if (this.scrollView.offset > 0) {
					this.scrollView.offset = 0;
				}
			}
			this.scrollView.setOffset(this.scrollView.offset);
		}
	}
}
