/*
 * Keeps the title strip in step with the ViewPager by selecting the title for each newly selected
 * page. Scroll and scroll-state events are ignored.
 */
package com.dormelix.slidingmenu;

import android.support.v4.view.ViewPager;

public final class TitlePageChangeListener implements ViewPager.OnPageChangeListener {
	final SlidingMenuMainLayout layout;
	Slid_TopTitle_layout titleLayout;

	public TitlePageChangeListener(
			SlidingMenuMainLayout layout,
			Slid_TopTitle_layout titleLayout) {
			super();
			this.layout = layout;		
			this.titleLayout = titleLayout;
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Passes true to selectTitle along with the page index.
	 */
	public void onPageSelected(int position) {
		titleLayout.selectTitle(position, true);
	}
}
