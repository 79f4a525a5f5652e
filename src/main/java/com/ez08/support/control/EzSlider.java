/*
 * Slider that turns its items attribute into pages of a ViewPager, with one dot per item beneath
 * it; the dot for the current page is shown disabled. DotsPageChangeListener moves that disabled
 * state as pages are selected and tracks the page in currentIndex.
 */
package com.ez08.support.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

/**
 *  items 属性中以 "ITEM:" 分隔各项，每项对应一个页面和一个指示点。
 */
public class EzSlider extends LinearLayout{
	String items[];
	ImageView[] dots;	
	private ViewPager pager;
	int currentIndex;

	public EzSlider(Context context) {
		super(context);
	}

	public EzSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Example: "ITEM:aITEM:b" split on "ITEM:" yields three entries with the first one empty,
		// which gives three pages and three dots.
		String src = attrs.getAttributeValue("http://www.ez08.com/apk/res/ez08", "items");
		if(src!=null)
			items=src.split("ITEM:");	
	}
	@Override
	protected void onAttachedToWindow(){
		
		if(isInEditMode())
			return;
		dots = new ImageView[items.length];
		pager = (ViewPager) findViewById(ViewIds.sliderPager);
		pager.setAdapter(new EzSliderPagerAdapter(this,items));
		pager.setCurrentItem(0);
		
		pager.setOnPageChangeListener(new DotsPageChangeListener());
		
		ViewGroup group = (ViewGroup) findViewById(ViewIds.sliderDots);
		for (int i = 0; i < items.length; i++) {
			dots[i] = new ImageView(EzApp.appContext);
			dots[i].setImageResource(DrawableIds.sliderDot);
			group.addView(dots[i]);
			dots[i].setPadding(5, 5, 5, 5);
			}
		// Page 0 is selected first, so its dot starts disabled, matching currentIndex 0.
		dots[0].setEnabled(false);
	}
	
	public class DotsPageChangeListener implements ViewPager.OnPageChangeListener {
		
		public void onPageScrollStateChanged(int position) {

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		public void onPageSelected(int position) {
			// Ignores positions outside items and repeat selections of the current page; going
			// from 0 to 2, for example, re-enables dot 0 and disables dot 2.
			if(position>=0 && position<=items.length -1 && currentIndex!= position){
				dots[currentIndex].setEnabled(true);
				dots[position].setEnabled(false);
				currentIndex = position;
			}
		}
	}
}
