/*
 * Lets a created view receive its layout intent, new intents and activity results.
 */
package com.ez08.support;

import android.content.Intent;

public abstract interface ActivityEventListener {

	void onNewIntent(Intent paramIntent);

	void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent);

}
