/*
 * Joins a CustomViewBehind and a CustomViewAbove into one widget and maps menus onto the three
 * pages of the above view. Menu views reach the behind view through updateMenus, according to
 * mode. Every show, open and close call becomes a setCurrentPage call on the above view.
 * attachToParent moves an existing content view into the slider, and the open page survives state
 * saving through SavedState.
 */
package com.dormelix.slidingmenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Root of R.layout.slidingmenumain: the menus lie behind and the content slides aside to show them.
 */
public class SlidingMenu extends FrameLayout {
	/**
	 * Set by callers when no menu layouts are configured.
	 */
	public static boolean emptyMenu = false;

	MenuOpenCallback openCallback;
	MenuCloseCallback closeCallback;

	private final CustomViewBehind viewBehind;
	private final CustomViewAbove viewAbove;
	// 0 left menu only, 1 right menu only, 2 both.
	private int mode = 0;
	private View menu;
	private View secondaryMenu;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewBehind = new CustomViewBehind(context);
		// The behind view is added first, so it is drawn under the above view and receives touches
		// the above view declines; the above view needs its reference before any menu page can
		// open.
		viewAbove = new CustomViewAbove(context);
		viewAbove.viewBehind = viewBehind;
		viewAbove.setPageStateListener(new MenuPageStateListener(this));
		addView(viewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Takes the parent's last child as the content and puts this menu in its place.
	 */
	public void attachToParent(ViewGroup parent) {
		// With three children, the one at index 2 becomes the content and the menu takes index 2;
		// an empty parent gives no content and index 0.
		int index = parent.getChildCount() - 1;
		if (index >= 0) {
			View content = parent.getChildAt(index);
			parent.removeViewAt(index);
			viewAbove.setContent(content);
		} else {
			index = 0;
		}
		// A previous parent is left first, since a view can have only one parent.
		if (getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).removeView(this);
		parent.addView(this, index, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		updateMenus();
	}

	/**
	 * The primary menu: on the left, or on the right in mode 1.
	 */
	public void setMenu(View view) {
		menu = view;
		updateMenus();
	}

	/**
	 * The right menu, used in mode 2 only.
	 */
	public void setSecondaryMenu(View view) {
		secondaryMenu = view;
		updateMenus();
	}

	private void updateMenus() {
		// Mode 1 puts the primary menu on the right; any mode other than 1 or 2 behaves like 0,
		// and secondaryMenu is used only in mode 2.
		View left = mode == 1 ? null : menu;
		View right = mode == 1 ? menu : (mode == 2 ? secondaryMenu : null);
		viewBehind.setMenus(left, right);
	}

	/**
	 * In mode 1 the primary menu is page 2, so isMenuShowing and isSecondaryMenuShowing are both
	 * true while it is open.
	 */
	private int menuPage() {
		return mode == 1 ? 2 : 0;
	}

	public void showMenu(boolean animate) {
		viewAbove.setCurrentPage(menuPage(), animate);
	}

	/**
	 * Shows the right side, whichever menu lies there.
	 */
	public void showSecondaryMenu(boolean animate) {
		// Without a right menu, setCurrentPage ignores the request.
		viewAbove.setCurrentPage(2, animate);
	}

	public void showContent(boolean animate) {
		viewAbove.setCurrentPage(1, animate);
	}

	public boolean isMenuShowing() {
		return viewAbove.getCurrentPage() == menuPage();
	}

	public boolean isSecondaryMenuShowing() {
		return viewAbove.getCurrentPage() == 2;
	}

	public void openMenu() {
		showMenu(true);
	}

	public void closeMenu() {
		showContent(true);
	}

	public void openSecondaryMenu() {
		showSecondaryMenu(true);
	}

	public void closeSecondaryMenu() {
		showContent(true);
	}

	/**
	 * The menu width in pixels.
	 */
	public void setBehindWidth(int width) {
		viewBehind.setMenuWidth(width);
		// The above view lays out again so its onLayout moves the open page to the new width.
		viewAbove.requestLayout();
	}

	/**
	 * Two thirds of this view's width, worked out at layout.
	 */
	public void setDefaultBehindWidth() {
		setBehindWidth(-1);
	}

	public void initShadow() {
		// Each gradient starts with the first colour at the content edge and runs outward to the
		// second; nothing is drawn until setShadowWidth gives a positive width.
		viewAbove.leftShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { 0x40000000, 0x00000000 });
		viewAbove.rightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { 0x40000000, 0x00000000 });
		viewAbove.invalidate();
	}

	public void setShadowWidth(int width) {
		viewAbove.shadowWidth = width;
		viewAbove.invalidate();
	}

	/**
	 * No fade: the menus are drawn as they are.
	 */
	public void initFade() {
	}

	/**
	 * Touches are fixed: swipes on the content open and close the menus.
	 */
	public void initTouchMode() {
	}

	/**
	 * No scroll scale: the menus stay still while the content slides.
	 */
	public void initScrollScale() {
	}

	/**
	 * Swipes on the content go to this pager, except towards a menu from its first or last page.
	 */
	public void setAbovePager(ViewPager pager) {
		viewAbove.pager = pager;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Only the page is saved; menus, mode and width come from the caller's setup.
		return new SavedState(super.onSaveInstanceState(), viewAbove.getCurrentPage());
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		// Restored without animation, and a menu page is ignored if the matching menu is not set
		// yet.
		viewAbove.setCurrentPage(saved.page, false);
	}

	/**
	 * Keeps the open page across a state save.
	 */
	public static class SavedState extends View.BaseSavedState {
		/**
		 * Needed by Parcelable to rebuild the state from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

		final int page;

		SavedState(Parcelable superState, int page) {
			super(superState);
			this.page = page;
		}

		/**
		 * Reads in the order writeToParcel writes: the superclass state first, then the page.
		 */
		SavedState(Parcel in) {
			super(in);
			page = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(page);
		}
	}
}
