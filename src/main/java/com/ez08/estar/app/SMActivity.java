/*
 * Chooses the page this activity shows from its intent, both when it is created and when a new
 * intent arrives. A message-action intent reopens the main page when the single cached request
 * already shows the general conversation layout for the current person's cid. Otherwise it builds
 * a message page for that conversation. Other intents pick a page by name or fall back to the main
 * page. On pause it may ask the launcher to add a home-screen shortcut.
 */
package com.ez08.estar.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ez08.appname.app.R;
import com.ez08.support.EzActivity;
import com.ez08.support.EzApp;
import com.ez08.support.RequestCache;
import com.ez08.support.NamedPage;
import com.ez08.support.cs.CsMessageHelper;

import java.util.Vector;

/**
 * 应用的Activity，在AndroidManifest.xml进行定义；实现EzActivity类；
 */
public class SMActivity extends EzActivity {
	
	/** 未读消息点击处理 ,打开消息的应用服务*/ 
	private void openMessageApp(String cid){
		// The layout path carries its arguments as a query string: a conversation for the given
		// cid, or the message list when cid is null.
		viewLoader = new NamedPage(EzApp.packageLabel + "message");
		Intent callIntent = new Intent("ez08.app.intent");
		callIntent.putExtra("iconName", "a6.png");
		if (cid != null) {
			callIntent.putExtra("homeLayout", "layout:cs_general_layout.xml?cid="+cid);
		} else {
			callIntent.putExtra("homeLayout", "layout:cs_message_list.xml?title=消息列表");
		}

		callIntent.putExtra("entry", "layout:sample_app_frame.xml");
		viewLoader.setIntent(callIntent);
	}
	
	private void handleIntent(Intent intent) {
		if ("ez08.cs.message".equalsIgnoreCase(intent.getAction())) {
			String uid = CsMessageHelper.queryPersonCid();
			boolean handled = false;
			
			// Only a cache holding exactly one request is checked; a null cache, an empty one or
			// one with several requests goes straight to openMessageApp.
			Vector jobs = RequestCache.getLatest(EzApp.packageLabel);
			if (jobs != null && jobs.size() == 1) {
				Intent cachedIntent = (Intent) jobs.elementAt(0);						
				if ("cs_general_layout.xml".equalsIgnoreCase(cachedIntent.getStringExtra("layout"))) {
					// The cached intent is expected to carry a cid extra, because equalsIgnoreCase
					// is called on it directly.
					if (cachedIntent.getStringExtra("cid").equalsIgnoreCase(uid)) {
						viewLoader = new EStarSktApp();
						handled = true;
					}					
				}
			}
			
			if (!handled) {
				openMessageApp(uid);
			}			
		} else {
			// Without an appName extra the main page is used; otherwise a NamedPage is built from
			// that name.
			String name = intent.getStringExtra("appName");
			if(name == null){
				viewLoader = new EStarSktApp();
			}else{
				viewLoader = new NamedPage(name);
			}
		}
	}
	
	//该方法也是继承与Activity，启动Acitivity的时候只会在创建Activity的时候调用一次；
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("SMActivity", "onCreate is Start!");
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
		Log.i("SMActivity", "onCreate is End");
	}//end onCreate()
	
	/*当SMActivity这个类有了一个新的intent就会触发onNewIntent这个方法的调用；*/
	@Override
	public void onNewIntent(Intent intent){
		Log.i("SMActivity", "onNewIntent() start!");
		// setIntent comes first so that later getIntent calls return the new intent rather than
		// the one that created the activity.
		setIntent(intent);
		handleIntent(intent);
		Log.i("SMActivity", "onNewIntent() end!");
	}//end onNewIntent()	
	
	/*当SMActivity中的Activity发生切换动作的时候该方法会被调用。意味着该Activity的暂停*/
	@Override
	protected void onPause(){
		String app_name = getResources().getString(R.string.app_name);
		// A shortcut is requested only while the current page is on its first run and no launcher
		// shortcut with the app's name is reported.
		if(viewLoader.isFirstRun() && !EzApp.hasLauncherShortcut(app_name)){
			
			//标识主界面是否已生成桌面图标，这里一样已生成
			EzApp.settings.putBoolean("ADD_MAIN_SHORT_CUT_OK", true);
			
			String name = EzApp.appContext.getResources().getString(R.string.app_name);
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 

			// 快捷方式名称 
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
					EzApp.appContext, R.drawable.logo); 
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes); 

			// Tapping the shortcut fires the app's main intent.
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, EzApp.instance.getMainIntent()); 

			// 是否允许重复创建 
			shortcut.putExtra("duplicate", false); 

			// 发送广播。OK 
			EzApp.instance.sendBroadcast(shortcut);
		}
		super.onPause();
	}	
	
	/*当SMActivity中的Activity发生切换的时候，该方法会被调用*/
	@Override
	protected void onResume() {
		Log.i("SMActivity", "EzActivity is Resume...!");
		super.onResume();
	}//end onResume()	
}//该类结束；
