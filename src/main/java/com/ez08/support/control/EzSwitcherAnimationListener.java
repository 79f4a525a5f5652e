/*
 * Ends the first half of an EzSwitcher flip. When the flip-out finishes, the container's content
 * is replaced by the newly selected page and message 4998 is posted, on which EzSwitcherHandler
 * starts the flip-in.
 */
package com.ez08.support.control;

import android.view.View;
import android.view.animation.Animation;

final class EzSwitcherAnimationListener implements Animation.AnimationListener
	{
	final EzSwitcher switcher;
	
	EzSwitcherAnimationListener(EzSwitcher switcher){
		this.switcher = switcher;
	}
	public void onAnimationEnd(final Animation animation) {
		final View pageView = this.switcher.adapter.getPageView(this.switcher.selected);
		this.switcher.container.removeAllViews();
		// A null page leaves the container empty, but the flip-in message is still posted.
		if (pageView != null) {
			this.switcher.container.addView(pageView);
		}
		this.switcher.handler.obtainMessage(4998, -1, -1).sendToTarget();
	}
	
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
