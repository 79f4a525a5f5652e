package com.ez08.support;

/**
 * Literal ids; they do not follow later resource changes.
 */
public final class AnimIds {
	public static final int fadeIn;
	public static final int fadeOut;
	
	static {
		fadeIn = 2130968577;
		fadeOut = 2130968578;
	}
}
