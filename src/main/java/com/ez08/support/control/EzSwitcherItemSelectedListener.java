/*
 * Reacts to a new gallery selection in an EzSwitcher. It broadcasts a surface-view-off intent,
 * stores the container's center as the flip pivot, and picks the flip direction from the position
 * change and the fling mode. It then starts the flip-out, whose end is handled by
 * EzSwitcherAnimationListener and swaps in the new page. On the first selection, while selected is
 * still -1, the page is shown directly with no animation. The chosen position is saved under the
 * switcher's name.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;

import com.ez08.support.EzApp;

final class EzSwitcherItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final EzSwitcher switcher;
	
	EzSwitcherItemSelectedListener(EzSwitcher switcher){
		this.switcher = switcher;
	}
	public final void onItemSelected(final AdapterView parent, final View view, final int position, final long id){
		EzApp.instance.sendBroadcast(new Intent("ez08.bd.surfaceview.off"));
		// The pivot is taken again on every selection, so it follows the container's current size;
		// EzSwitcherHandler reuses it for the flip-in.
		this.switcher.pivotX = this.switcher.container.getWidth() / 2.0f;
		this.switcher.pivotY = this.switcher.container.getHeight() / 2.0f;
		// A higher position sets backward only after a RIGHT fling, as when wrapping from 0. A
		// lower position sets it unless mode is LIGHT. An equal position leaves it as is.
		if (position > this.switcher.selected) {
			if (this.switcher.mode != SwitcherDirection.NONE) {
				if (this.switcher.mode == SwitcherDirection.RIGHT) {
					this.switcher.backward = true;
				}
				else {
					this.switcher.backward = false;
				}
			}
			else {
				this.switcher.backward = false;
			}
		}
		else if (position < this.switcher.selected) {
			if (this.switcher.mode == SwitcherDirection.NONE) {
				this.switcher.backward = true;
			}
			else if (this.switcher.mode == SwitcherDirection.RIGHT) {
				this.switcher.backward = true;
			}
			else {
				this.switcher.backward = false;
			}
		}
		// mode is reset so that a later selection not caused by a fling is treated as NONE.
		this.switcher.mode = SwitcherDirection.NONE;
		// No flip runs when the position is unchanged or on the first selection.
		if (this.switcher.selected != position && this.switcher.selected != -1) {
			FlipAnimation flipAnimation = null;
			if (!this.switcher.backward) {
				flipAnimation = new FlipAnimation(0.0f, -90.0f, this.switcher.pivotX, this.switcher.pivotY, true);
			}
			else {
				flipAnimation = new FlipAnimation(0.0f, 90.0f, this.switcher.pivotX, this.switcher.pivotY, true);
			}
			flipAnimation.setDuration(this.switcher.duration);
			flipAnimation.setFillAfter(true);
			flipAnimation.setInterpolator(new AccelerateInterpolator());
			flipAnimation.setAnimationListener(this.switcher.animationListener);
			this.switcher.container.startAnimation(flipAnimation);
		}
		// selected still holds the old value here because it is updated only below. On the first
		// call, a restored position 2, for example, puts page 2 in the container with no flip.
		if (this.switcher.selected == -1) {
			final View pageView = this.switcher.adapter.getPageView(position);
			if (pageView != null) {
				this.switcher.container.removeAllViews();
				this.switcher.container.addView(pageView);
			}
			else {
				Log.e("EzSwitcher", "对应的界面没有获取成功！arg2 = " + position);
			}
		}
		// selected must change only after the animation check and the first-call check, because
		// both read the old value.
		this.switcher.selected = position;
		if (this.switcher.name != null) {
			EzApp.settings.putInt(this.switcher.name, this.switcher.selected);
		}
	}
	
	public void onNothingSelected(final AdapterView parent) {
	}
}
