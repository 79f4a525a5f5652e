/*
 * Pager adapter for EzSlider that builds one page per url. Each url is trimmed, resolved to an
 * intent by PageNavigator.findIntent and turned into a view by ViewCreator. pageViews holds a
 * position's view only while the pager has it attached, and destroyItem clears the slot. A page
 * that comes back is therefore rebuilt from its url.
 */
package com.ez08.support.control;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ez08.support.PageNavigator;
import com.ez08.support.ViewCreator;

final class EzSliderPagerAdapter extends PagerAdapter {
	final EzSlider slider;
	private View[] pageViews;
	private String[] urls;
	
	public EzSliderPagerAdapter(EzSlider slider, final String[] urls) {
		this.slider = slider;
		this.urls = urls;
		// urls is set only here, so pageViews always has one slot per position the pager can ask
		// for.
		this.pageViews = new View[this.urls.length];
	}
	
	@Override
	public void destroyItem(final View container, final int position, final Object object) {
		if (this.pageViews[position] != null) {
			((ViewPager)container).removeView(this.pageViews[position]);
		}
		this.pageViews[position] = null;
	}
	
	@Override
	public void finishUpdate(final View container) {
	}
	
	@Override
	public int getCount() {
		return this.urls.length;
	}
	
	@Override
	public Object instantiateItem(final View container, final int position) {
		final View view = ViewCreator.createView(PageNavigator.findIntent(this.urls[position].trim()));
		this.pageViews[position] = view;
		((ViewPager)container).addView(view, 0);
		return view;
	}
	
	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}
	
	@Override
	public void restoreState(final Parcelable state, final ClassLoader loader) {
	}
	
	@Override
	public Parcelable saveState() {
		// No state is saved, so after a restore every page is created again from its url.
		return null;
	}
	
	@Override
	public void startUpdate(final View container) {
	}
}
