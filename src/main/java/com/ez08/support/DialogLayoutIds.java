package com.ez08.support;

/**
 * Literal ids; they do not follow later resource changes.
 */
public final class DialogLayoutIds {
	public static final int loginLayoutId;
	public static final int registerLayoutId;
	
	static {
		loginLayoutId = 2130968577;
		registerLayoutId = 2130968578;
	}
}
