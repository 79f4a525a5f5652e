/*
 * Fling direction kept in EzSwitcher.mode: LIGHT after a left swipe to the next page, RIGHT after
 * a right swipe to the previous one, NONE otherwise.
 */
package com.ez08.support.control;

enum SwitcherDirection {
	LIGHT, 
	RIGHT, 
	NONE;
}
