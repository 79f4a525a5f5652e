/*
 * GestureDetector subclass that only keeps a reference to its EzSwitcher beside the listener it
 * hands to the framework.
 */
package com.ez08.support.control;

import android.content.Context;
import android.view.GestureDetector;

final class EzSwitcherGestureDetector extends GestureDetector {
	final EzSwitcher switcher;
	
	EzSwitcherGestureDetector(EzSwitcher switcher, final Context context, final OnGestureListener listener){
		super(context, listener);
		this.switcher = switcher;
	}
}
