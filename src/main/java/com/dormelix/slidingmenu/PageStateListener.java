/*
 * A callback receiving page state codes; the implementations here react to 0, 1 and 2.
 */
package com.dormelix.slidingmenu;

public abstract interface PageStateListener {
	public abstract void onPageStateChanged(int state);
}
