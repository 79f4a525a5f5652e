/*
 * Callback contract: implementations receive an Intent and return a boolean result.
 */
package com.ez08.support.cs;

import android.content.Intent;

public interface IntentHandler {
	public abstract boolean handle(Intent data);
}
