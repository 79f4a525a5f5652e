/*
 * Enables or disables the behind view's children as page state changes, once a behind view exists.
 */
package com.dormelix.slidingmenu;

final class ViewAbovePageListener extends DefaultPageStateListener {
	final CustomViewAbove viewAbove;

	ViewAbovePageListener(CustomViewAbove viewAbove) {
		this.viewAbove = viewAbove;
	}

	@Override
	public final void onPageStateChanged(int state) {
		if (viewAbove.viewBehind == null) {
			return;
		}
		switch (state) {
		// State 1 disables the behind view's children, states 0 and 2 enable them, and any other
		// state changes nothing.
		case 1:
			viewAbove.viewBehind.setChildrenEnabled(false);
			return;
		case 0:
		case 2:
			viewAbove.viewBehind.setChildrenEnabled(true);
			return;
		}
		
	}
}
