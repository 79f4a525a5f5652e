/*
 * Keeps the pager's pointer dots and its saved position in step with the selected page, and fades
 * the pointer layout in while the user drags. The selected index goes to settings under the layout
 * name if there is one. Otherwise it is stored in the pager's intent as "index".
 */
package com.ez08.support.control;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;

final class EzPagerPageChangeListener implements
		ViewPager.OnPageChangeListener {
	final EzPager pager;

	EzPagerPageChangeListener(EzPager pager) {
		this.pager = pager;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pager.needPointer) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				pager.pointerLayout.setVisibility(View.VISIBLE);
				pager.pointerLayout.startAnimation(pager.fadeInAnimation);
			} else {
				// Any state other than dragging starts the fade-out animation.
				pager.pointerLayout.startAnimation(pager.fadeOutAnimation);
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Positions outside the page range change nothing.
		if ((position < 0) || (position > pager.pages.length - 1)) {
			return;
		}
		// All dots are reset first, so only the selected one shows as focused.
		int index = 0;
		while (index < pager.pointers.length) {
			pager.pointers[index].setImageResource(DrawableIds.pointerNormal);
			index++;
		}
		pager.pointers[position].setImageResource(DrawableIds.pointerFocused);
		if (pager.layoutName != null) {
			EzApp.settings.putInt(pager.layoutName, position);
		} else {
			pager.intent.putExtra("index", position);
		}
		// A page that implements ActivityEventListener gets an onActivityResult call with request
		// code 50, result 0 and no data.
		if ((pager.pageViews[position] instanceof ActivityEventListener)) {
			((ActivityEventListener) pager.pageViews[position]).onActivityResult(50, 0, null);
		}
	}
}
