/*
 * Lays the two menu views under the content, pinning the left one to the left edge and the right
 * one to the right edge, each measured to getMenuWidth. Visibility follows the content's scroll
 * through showSide, so only the uncovered menu is drawn. Touches are kept from the menus until
 * setChildrenEnabled(true) is called.
 */
package com.dormelix.slidingmenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the left and right menus under the content, each as wide as the behind width.
 */
public class CustomViewBehind extends ViewGroup {
	View leftMenu;
	View rightMenu;
	// -1 means two thirds of this view's width.
	private int menuWidth = -1;
	// The content covers everything at first, so the menus start disabled.
	private boolean childrenEnabled = false;
	/**
	 * Last scroll passed to showSide, applied again by setMenus so newly added menus get the right
	 * visibility.
	 */
	private int side;

	public CustomViewBehind(Context context) {
		super(context);
	}

	final void setMenus(View left, View right) {
		removeAllViews();
		leftMenu = left;
		rightMenu = right;
		addMenu(left);
		addMenu(right);
		showSide(side);
	}

	private void addMenu(View menu) {
		if (menu == null)
			return;
		// A view can have only one parent, so the menu is taken from its old one before addView.
		if (menu.getParent() instanceof ViewGroup)
			((ViewGroup) menu.getParent()).removeView(menu);
		addView(menu);
	}

	final void setMenuWidth(int width) {
		menuWidth = width;
		requestLayout();
	}

	final int getMenuWidth() {
		// With the default, a measured width of 1080 gives 720; the result is 0 before the first
		// measure.
		return menuWidth >= 0 ? menuWidth : getMeasuredWidth() * 2 / 3;
	}

	/**
	 * Shows only the menu the content uncovers: left for a negative scroll, right for a positive one.
	 */
	final void showSide(int scrollX) {
		side = scrollX;
		if (leftMenu != null)
			leftMenu.setVisibility(scrollX < 0 ? VISIBLE : INVISIBLE);
		if (rightMenu != null)
			rightMenu.setVisibility(scrollX > 0 ? VISIBLE : INVISIBLE);
	}

	/**
	 * While disabled, touches stop here and never reach the menus.
	 */
	public void setChildrenEnabled(boolean enabled) {
		childrenEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !childrenEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !childrenEnabled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes the whole size offered, and its width is stored before the children are
		// measured so getMenuWidth can derive the default share from it.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(childWidth, childHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int w = getMenuWidth();
		if (leftMenu != null)
			leftMenu.layout(0, 0, w, height);
		if (rightMenu != null)
			rightMenu.layout(width - w, 0, width, height);
	}
}
