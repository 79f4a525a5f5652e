/*
 * When an animation it listens to ends, it sets the pager's pointer layout to GONE so it no longer
 * takes space. Start and repeat events need no action.
 */
package com.ez08.support.control;

import android.view.View;
import android.view.animation.Animation;

final class EzPagerAnimationListener implements Animation.AnimationListener {
	final EzPager pager;

	EzPagerAnimationListener(EzPager pager) {
		this.pager = pager;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		pager.pointerLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
