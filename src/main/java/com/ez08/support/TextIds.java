/*
 * Holds one integer resource id, set once in a static initializer.
 */
package com.ez08.support;

public final class TextIds {
	public static final int messageTextId;
	
	static {
		messageTextId = 2131361797;
	}
}
