/*
 * Base for a named page whose settings come from the intent resource named after it. The
 * constructor loads that intent and its needLogin flag. buildView creates the root view from the
 * intent named by the "entry" extra and binds this page to that view as its PageHost. First-run
 * state is kept in EzApp.settings under a key built from the page name.
 */
package com.ez08.support;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;

import com.ez08.support.data.EzResources;
import com.ez08.support.data2.UserSession;

public abstract class BasePage {
	public String pageName;
	
	protected Intent intent;
	
	public BasePage() {
	}

	public BasePage(String name) {
		super();
		
		pageName = name;

		// Example: the name "home" loads "home.intent". If nothing is found, intent stays null and
		// needLogin stays false.
		Intent temp = EzResources.loadIntent(pageName + ".intent");
		if (temp != null) {
			intent = temp;
			needLogin = intent.getBooleanExtra("needLogin", false);
		} 
	}

	public final boolean isLoginSatisfied() {
		return UserSession.isLoggedIn() 
				|| (!needLogin || UserSession.isLoggedIn());
	}
	
	public void launchPage() {
		EzApp.setAppName(pageName);
	}

	public void markFirstRunDone() {
		// Example: the page "home" uses the key "is_first_run_home", which reads as true until
		// this stores false.
		EzApp.settings.putBoolean("is_first_run_" + pageName, false);
	}
	
	public final boolean isFirstRun() {
		return EzApp.settings.getBoolean("is_first_run_" + pageName, true);
	}

	public void checkFirstRun(){
		if (!isFirstRun()) {
			
		}
	}
	
	public final View buildView(){
		View v = ViewCreator.createView(getIntentExtra("entry"));
		
		// The created view must implement PageHost, or this cast throws ClassCastException.
		PageHost pageHost = (PageHost) v;
		pageHost.setPage(this);
		
		return v;
	}

	protected boolean needLogin = false;
	
	public final Intent getIntentExtra(String name) {
		// The named extra holds a key that PageNavigator.findIntent looks up. intent must be
		// non-null here.
		return PageNavigator.findIntent(intent.getStringExtra(name));
	}
	
	public final Intent getIntent() {
		return intent;
	}

	public final void setIntent(Intent value) {
		intent = value;
		
		if (intent != null) {
			needLogin = intent.getBooleanExtra("needLogin", false);
		} 
	}
	
	public static PageHost findPageHost(View originalView){
		ViewParent parent = originalView.getParent();
		
		// The search starts at the parent, so originalView itself is never returned. The result is
		// null when no ancestor is a PageHost.
		while (parent != null && !(parent instanceof PageHost)) {
			parent = parent.getParent();
		}
		
		if (parent != null && (parent instanceof PageHost)) {
			return (PageHost)parent;
		}
		
		return null;
	}
}
