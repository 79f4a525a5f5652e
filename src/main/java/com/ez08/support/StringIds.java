package com.ez08.support;

/**
 * Literal id; it does not follow later resource changes.
 */
public final class StringIds {
	public static final int appName;
	
	static {
		appName = 2131296256;
	}
}
