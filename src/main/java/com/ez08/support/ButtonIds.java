package com.ez08.support;

/**
 * Literal id; it does not follow later resource changes.
 */
public final class ButtonIds {
	public static final int titleResId;
	
	static {
		titleResId = 2131296256;
	}
}
