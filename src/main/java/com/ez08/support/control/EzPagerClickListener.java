/*
 * Click handler for pager views. It switches on the view id, but only the default case exists, so
 * every click is ignored.
 */
package com.ez08.support.control;

import android.view.View;

final class EzPagerClickListener implements View.OnClickListener {
	final EzPager pager;

	EzPagerClickListener(EzPager pager) {
		this.pager = pager;
	}

	@Override
	public void onClick(View target) {
		switch (target.getId()) {
		default:
			break;
		}
	}
}
