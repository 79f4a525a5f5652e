/*
 * Ignores every page state change; ViewAbovePageListener extends it and overrides the callback.
 */
package com.dormelix.slidingmenu;

public class DefaultPageStateListener implements PageStateListener {
	@Override
	public void onPageStateChanged(int state){
	    
	}
}
