/*
 * Pages a fixed list of views in a ViewPager, using each view as its own key object; a view is
 * added when its page is shown and removed by position when dropped, and no state is saved or
 * restored.
 */
package com.dormelix.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class BasePageAdapter extends PagerAdapter {
	public List pages;
	
	/**
	 * The list is kept as given, not copied; its size is the page count.
	 */
	public BasePageAdapter(List pages) {
		this.pages = pages;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) pages.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}
	
	@Override
	public int getCount() {
		return pages.size();
	}
	
	/**
	 * Adds the view at child index 0 and returns the view itself, so isViewFromObject can match by
	 * identity.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) pages.get(position), 0);
		return pages.get(position);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
	
	@Override
	public Parcelable saveState() {
		return null;
	}
	
	@Override
	public void startUpdate(View container) {
	}
}
