/*
 * Supplies the pager's pages. Each page is built on demand from the intent found for its page name
 * and cached in pageViews by position. The View-based PagerAdapter callbacks are used, and each
 * view serves as its own page key. No state is saved or restored.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ez08.support.PageNavigator;
import com.ez08.support.ViewCreator;

final class EzPagerAdapter extends PagerAdapter {
	final EzPager pager;

	EzPagerAdapter(EzPager owner) {
		this.pager = owner;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		// Each built view is removed from the pager here. It is kept in pageViews only in fast
		// mode, so instantiateItem can add it back without rebuilding.
		if (pager.pageViews[position] != null) {
			((ViewPager) collection).removeView(pager.pageViews[position]);
		}
		// page views are kept for reuse in fast mode
		if (!pager.fast) {
			pager.pageViews[position] = null;
		}
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		return pager.pages.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are optional and may be fewer than pages; any missing title is null.
		return (pager.titles == null || pager.titles.length <= position ? null
				: pager.titles[position]);
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		if (pager.pageViews[position] == null) {
			// Page names are trimmed before the intent lookup.
			Intent intent = PageNavigator.findIntent(pager.pages[position]
					.trim());
			pager.pageViews[position] = ViewCreator.createView(intent);
		}
		((ViewPager) collection).addView(pager.pageViews[position], 0);
		return pager.pageViews[position];
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the view itself, so matching is by identity.
		return (arg0 == arg1);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
}
