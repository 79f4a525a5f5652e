/*
 * Runs the second half of an EzSwitcher page flip on message 4998. The container rotates from 90
 * degrees to flat, or from -90 when backward is set. It turns about the pivot stored by the
 * item-selected listener and decelerates over the switcher's duration.
 */
package com.ez08.support.control;

import android.os.Handler;
import android.os.Message;
import android.view.animation.DecelerateInterpolator;

final class EzSwitcherHandler extends Handler {
	final EzSwitcher switcher;
	
	EzSwitcherHandler(EzSwitcher switcher){
		this.switcher = switcher;
	}	
	public final void handleMessage(final Message msg){
		if (msg.what == 4998) {
			FlipAnimation flipAnimation = null;
			// The start sign is the opposite of the flip-out's end sign: forward flips out to -90
			// and comes in from 90, while backward flips out to 90 and comes in from -90.
			if (this.switcher.backward) {
				flipAnimation = new FlipAnimation(-90.0f, 0.0f, this.switcher.pivotX, this.switcher.pivotY, false);
			}
			else {
				flipAnimation = new FlipAnimation(90.0f, 0.0f, this.switcher.pivotX, this.switcher.pivotY, false);
			}
			flipAnimation.setDuration(this.switcher.duration);
			flipAnimation.setFillAfter(true);
			flipAnimation.setInterpolator(new DecelerateInterpolator());
			this.switcher.container.startAnimation(flipAnimation);
		}
	}
}
