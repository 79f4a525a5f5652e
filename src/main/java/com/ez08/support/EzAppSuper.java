/*
 * Application base that sets shared view and drawable ids at startup. It also blocks intents that
 * need a login or a network connection that is not present.
 */
package com.ez08.support;

import android.content.Intent;

import com.ez08.support.data2.UserImageManager;
import com.ez08.support.data2.UserSession;

public abstract class EzAppSuper extends EzApp {
	@Override
	public void onCreate() {
		// The ids are assigned after the parent setup has run.
		super.onCreate();
		
		state = ViewIds.state;
		tagKey = ViewIds.tagKey;
		UserImageManager.placeholderRes = DrawableIds.placeholder;
	}

	@Override
	public final boolean handleDataIntent(Intent dataIntent) {
		boolean handled = false;
		
		boolean needLogin = dataIntent.getBooleanExtra("needLogin", false);
		// Example: an intent with needLogin=true while logged out shows the "ez_need_registe.xml"
		// layout and returns true. Every other intent returns false.
		if (needLogin && !UserSession.isLoggedIn()) {
			handled = true;
			
			Intent showIntent = new Intent("ez08.show.set.layout");
			showIntent.putExtra("layout", "ez_need_registe.xml");
			showIntent.putExtra("title", "提示");

			EzApp.dispatchShowIntent(showIntent);
		} 
		
		return handled;
	}
	
	@Override
	public final boolean handleServiceIntent(Intent serviceIntent) {
		// Returns true, meaning handled, only when the intent sets needNet and
		// LoginDialogs.checkNetwork() returns false.
		return serviceIntent.getBooleanExtra("needNet", false) && !LoginDialogs.checkNetwork();
	}
}
