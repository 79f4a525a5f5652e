/*
 * Holds the SlidingMenu and its left, right and above views, and attaches the menu to a parent
 * group. setLeftView hands the view to the menu, so menu must be assigned first. attachMenu needs
 * both the left and the above views, and after attaching it posts a MenuStateRunnable.
 */
package com.dormelix.slidingmenu;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

public final class SlidingMenuController {
	private boolean ready;

	/**
	 * While locked, setAboveView ignores new views.
	 */
	private boolean locked = false;
	public SlidingMenu menu;
	private View aboveView;
	public View leftView;
	public View rightView;
	private boolean visible = true;
	private ViewGroup parentGroup;

	public SlidingMenuController(ViewGroup parent) {
		this.ready = false;
		this.parentGroup = parent;
	}

	public final void attachMenu() {
		// Without a left view this returns silently; setupLayout's empty-menu path sets none, so
		// the menu is not attached then.
		if ((this.leftView == null) || (this.aboveView == null))
			return;
		this.ready = true;
		this.menu.attachToParent(this.parentGroup);
		// The Handler binds to the calling thread's looper, so the runnable runs after the current
		// message, once the attach has been handled.
		new Handler()
				.post(new MenuStateRunnable(this));
	}

	public final void setAboveView(View view) {
		if (this.locked)
			return;
		this.aboveView = view;
	}

	public final void setLeftView(View view) {
		this.leftView = view;

		this.menu.setMenu(this.leftView);
	}
	
	
}
