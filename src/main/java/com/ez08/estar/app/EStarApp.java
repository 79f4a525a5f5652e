/*
 * Sets up the application at startup. It turns off debug logging, points NetworkState at a fixed
 * host and port, and copies two resource strings into EzApp. It then runs the superclass onCreate
 * and afterwards installs the page loader and detail layout file names. Next it writes true for
 * three settings only when they are absent, and finally runs AppInitializer. It also turns a
 * friend-search intent into a layout-showing intent.
 */
package com.ez08.estar.app;

import android.content.Intent;
import android.content.res.Resources;

import com.ez08.appname.app.R;
import com.ez08.estar.init.AppInitializer;
import com.ez08.support.EzApp;
import com.ez08.support.EzAppSuper;
import com.ez08.support.data2.NetworkState;

/**
 * App应用类，在AndroidManifest.xml中进行定义
 */
public class EStarApp extends EzAppSuper {
	
	@Override
	public void onCreate(){

		this.debugLogEnabled = false;
		this.logToDatabase = false;
		this.showDebugInfo = false;
		devMode = true;
		
		NetworkState.port = 6900;
		NetworkState.host = "203.0.113.10";
		
		appContext = this.getApplicationContext();
		Resources res = appContext.getResources();
		EzApp.defaultStyle = res.getString(R.string.recommand_content);
		EzApp.packageTag = res.getString(R.string.download_addr);
		packageLabel = "obd_app";
		
		// The flags, network target and EzApp strings above are already set when super.onCreate
		// runs; pageLoader and the XML file names are assigned only after it returns.
		super.onCreate();
		
		pageLoader = new EStarSktApp();
		companyInfoFile = "company_detail.xml";
		friendDetailFile = "obd_friend_detail.xml";

		//如果没有初始化声音的设置，那这个以前打开声音
		if(EzApp.settings.getValue("SYS_MESSAGE_SOUND")==null){
			EzApp.settings.putBoolean("SYS_MESSAGE_SOUND", true); 
		}
		
		//如果没有初始化震动的设置，那这个以前打开震动
		if(EzApp.settings.getValue("SYS_MESSAGE_ZHENDONG")==null){
			EzApp.settings.putBoolean("SYS_MESSAGE_ZHENDONG", true); 
		}
		
		//如果没有初始化自动检测，那这个以前打开自动检测
		if(EzApp.settings.getValue("OBD_AUTO_TEST")==null){
			EzApp.settings.putBoolean("OBD_AUTO_TEST", true); 
		}
		
		//初始化其他参数
		AppInitializer.getInstance().init(this.getApplicationContext());
		
	}

	@Override
	public final void initModules(){
	
	}

	@Override
	protected final boolean dispatchPageIntent(Intent intent) {
		Intent next = null;
		
		// Calling equalsIgnoreCase on the constant keeps an intent with no action from throwing. A
		// match is rewritten into a show-layout intent with the search layout, type "2" and the
		// caller's mobile and key extras.
		if("ez08.friend.search".equalsIgnoreCase(intent.getAction())){
			next = new Intent("ez08.show.set.layout");
				
			next.putExtra("title", "搜索");
			next.putExtra("layout", "friend_search.xml");
			next.putExtra("mobile", intent.getStringExtra("mobile"));
			next.putExtra("key", intent.getStringExtra("key"));
			next.putExtra("type", "2");
			EzApp.dispatchToActivity(next);
			return true;
		}
		// Any other action is reported as not handled.
		return false;
	}	

	
	@Override
	public final int getMainLayoutId() {
		return 0;
	}
}
