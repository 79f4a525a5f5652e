/*
 * Adapts a list of prebuilt Views to a ViewPager, where each list element is also the page object.
 * instantiateItem adds the view at a position to the pager and returns it, isViewFromObject
 * compares by identity, and destroyItem removes that same view. Every element of items must be a
 * View, and items must not be null.
 */
package com.ez08.estar.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class BasePageAdapter extends PagerAdapter {
	public List items;
	
	/**
	 * The list reference is stored as given, so getCount reflects later changes to that same list.
	 */
	public BasePageAdapter(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) this.items.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) this.items.get(position), 0);

		return this.items.get(position);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores whatever it receives.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
