/*
 * Defines the main page entry. The constructor builds an app intent naming the logo icon, sub-app
 * name, home layout and frame entry layout, stores it, and runs checkFirstRun.
 */
package com.ez08.estar.app;

import android.content.Intent;

import com.ez08.appname.app.R;
import com.ez08.support.BasePage;
import com.ez08.support.EzApp;

public final class EStarSktApp extends BasePage{
	public EStarSktApp(){
		super("skt_app");
		Intent intent = new Intent("ez08.app.intent");
		intent.putExtra("iconId", R.drawable.logo);
		intent.putExtra("iconName", "a6.png");
		intent.putExtra("subAppName", "estar_app");
		intent.putExtra("homeLayout", "layout:slid_mainlayout.xml");
		intent.putExtra("entry", "layout:slidingmenu_appframe_layout.xml");
		this.intent = intent;
		checkFirstRun();
	}

	@Override
	public final void checkFirstRun() {
		// A missing value reads as 0, so a fresh install gets version 1, and higher stored
		// versions are left alone; the superclass first-run work runs only while isFirstRun holds.
		if (EzApp.settings.getInt("skt_sys_param_db_version", 0) <= 0)
			EzApp.settings.putInt("skt_sys_param_db_version", 1);
		
		if(isFirstRun())
			super.checkFirstRun();
	}
	
	@Override
	public final void markFirstRunDone() {
		super.markFirstRunDone();
	}

	@Override
	public final void launchPage(){
		super.launchPage();
	}

}
